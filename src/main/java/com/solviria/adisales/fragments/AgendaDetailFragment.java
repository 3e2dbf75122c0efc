/*
 * Shows one agenda session passed in as a serialized "agenda" argument: name, location, date and
 * time, remaining seats, an HTML description and a speaker list built in code. For a logged-in
 * user it adds a schedule toggle and a rating bar. Both send Retrofit requests, and on success
 * they update the local cache reached through prefsInstance() and the same Agenda object the
 * listeners read. A rating runs from the touch flag to the change listener, then the options
 * dialog, an optional comment dialog and finally onRatingChange; every cancel or failure puts the
 * bar back to the cached rating or zero. Notes are kept only locally, through a MaterialDialog
 * input and a delete confirmation.
 */
package com.solviria.adisales.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.adapters.AgendaListAdapter;
import com.solviria.adisales.api.APIs;
import com.solviria.adisales.api.AdiSalesApiClient;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.models.Rating;
import com.solviria.adisales.models.Schedule;
import com.solviria.adisales.models.Speaker;
import com.solviria.adisales.models.User;
import com.solviria.adisales.models.request.RatingRequest;
import com.solviria.adisales.utils.AppGlobal;
import com.solviria.adisales.utils.CircleTransform;
import com.solviria.adisales.utils.MySharedPreferences;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgendaDetailFragment extends AdiBaseFragment {

    /**
     * Host activity cast in onCreateView, so the fragment must be hosted by MainActivity. It
     * supplies speaker and map navigation, the shared progress dialog used by scheduling, and
     * notification scheduling.
     */
    private MainActivity parent;
    private TextView name_tv, location_tv, dateTime_tv, detail_tv;
    private TextView seats_tv;
    private ImageView action_iv, map_iv;
    private RatingBar ratingBar;
    private LinearLayout speakersPanel,addNote;
    /**
     * Read from the arguments in onViewCreated and then changed in place (scheduled flag, notes),
     * so every listener sees the latest state without reloading.
     */
    private Agenda agenda;
    /**
     * A new dialog is made for each rating submission; the success path and ratingFailed both
     * dismiss it.
     */
    private ProgressDialog progress;
    /**
     * Separates user-driven rating changes from programmatic setRating calls. The touch listener
     * sets it before the bar reports a change, and it is cleared before any dialog opens, so
     * resetting the bar later does not start the flow again.
     */
    private boolean isRatebarTouched = false;
    private TextView addNote_tv;

    /**
     * The bundle is expected to hold a Serializable Agenda under the key "agenda", which
     * onViewCreated reads.
     */
    public static AgendaDetailFragment newInstance(Bundle b) {
        AgendaDetailFragment fragment = new AgendaDetailFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_agenda_detail, container, false);
        parent = (MainActivity) getActivity();
        return setViews(v);
    }

    /**
     * Binds every view to a field. The schedule button and rating bar start hidden so that only
     * setContent, after checking login, can reveal them.
     */
    private View setViews(View v) {
        addNote_tv = v.findViewById(R.id.add_note_text);
        name_tv = v.findViewById(R.id.name_tv);
        location_tv = v.findViewById(R.id.location_tv);
        seats_tv = v.findViewById(R.id.seats_tv);
        dateTime_tv = v.findViewById(R.id.dateTime_tv);
        detail_tv = v.findViewById(R.id.detail_tv);
        speakersPanel = v.findViewById(R.id.speakerPanel);
        action_iv = v.findViewById(R.id.action_iv);
        map_iv = v.findViewById(R.id.locationIcon_iv);
        ratingBar = v.findViewById(R.id.ratingBar);
        addNote = v.findViewById(R.id.add_note_cell);
        action_iv.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the key is missing, agenda is null and setContent skips the block that fills the
        // views.
        agenda = (Agenda) getArguments().getSerializable("agenda");
        setContent();
    }

    private void setContent() {
        if (agenda != null) {
            name_tv.setText(agenda.getName());
            location_tv.setText((agenda.getLocation() != null) ? agenda.getLocation() : getString(R.string.unknown));
            // Turns the stored "yyyy-MM-dd" start date into a weekday, short month and day label,
            // then joins it with the start and end times.
            String start_date = AppGlobal.formatDate("yyyy-MM-dd", "EEEE, MMM dd", agenda.getStartDate());
            dateTime_tv.setText(String.format("%s %s - %s", start_date, agenda.getStartTime(), agenda.getEndTime()));
            int iconSize = (int) getActivity().getResources().getDimension(R.dimen.tv_icon_size);
            // The indicator icon is resized to the tv_icon_size dimension and set on the left side
            // of the seats text.
            seats_tv.setCompoundDrawables(AgendaListAdapter.setDrawableSize(getActivity(), (R.drawable.ic_indicator_schedule), iconSize), null, null, null);
            // mutate() gives this drawable its own state, so the primary-color tint does not reach
            // other views that load the same resource.
            seats_tv.getCompoundDrawables()[0].mutate().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            if (agenda.getAgendaItemInventory() != null) {
                // Seats left are total inventory minus registered and are clamped to zero for
                // display. For example, 50 total with 52 registered gives -2, which is shown as 0.
                int remaining = agenda.getAgendaItemInventory().getTotalInventory() - agenda.getAgendaItemInventory().getNumberRegistered();
                seats_tv.setText(((remaining <= 0) ? 0 : remaining) + " " + getString(R.string.remaining_seats));
            } else {
                // INVISIBLE keeps the view's space in the layout, so the rows around it do not
                // shift when there is no inventory.
                seats_tv.setVisibility(View.INVISIBLE);
            }
            if (agenda.getDesc() != null && !agenda.getDesc().isEmpty()) {
                // API 24 and above need the flags overload; older devices fall back to the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    detail_tv.setText(Html.fromHtml(agenda.getDesc(), Html.FROM_HTML_MODE_COMPACT));
                else
                    detail_tv.setText(Html.fromHtml(agenda.getDesc()));
            }

            // Checks the rendered text rather than the raw description, so markup that renders to
            // nothing but whitespace also hides the view.
            if (detail_tv.getText().toString().trim().isEmpty())
                detail_tv.setVisibility(View.GONE);

            // The speaker list is expected to be non-null here; the panel is only filled when at
            // least one speaker exists.
            if (agenda.getSpeakerList().size() > 0)
                showSpeakersList(agenda.getSpeakerList(), speakersPanel);

            // Scheduling and rating are offered only to a logged-in user; guests see the read-only
            // details.
            if (prefsInstance().getIsUserLogin()) {
                action_iv.setVisibility(View.VISIBLE);
                // The icon shows the current state: remove when already scheduled, add otherwise.
                // The same tap handler toggles in either direction.
                action_iv.setImageResource(agenda.isScheduled() ? R.drawable.ic_button_schedule_remove : R.drawable.ic_button_schedule_add);
                action_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestUpdateSchedule(agenda);
                    }
                });

                // Decides visibility from login, scheduled state and whether the session's end has
                // passed.
                updateRatingBar();

                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        // Ignores changes made through setRating in code; only a change right
                        // after a touch goes on.
                        if (isRatebarTouched) {
                            // Rating is only allowed once the session has ended
                            if (agenda.getEndDateInMillis() > AppGlobal.getCurrentTime()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Error");
                                String msg = "Rating will be enabled at the end of a session. Please try again once it is over \n@\n " + String.format("%s %s - %s", AppGlobal.formatDate("yyyy-MM-dd", "EEEE, MMM dd", agenda.getStartDate()), agenda.getStartTime(), agenda.getEndTime());
                                builder.setMessage(msg);
                                builder.setCancelable(false);

                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The flag is cleared before setRating(0f), so the
                                        // listener fired by that reset passes over this block
                                        // instead of opening the dialog again.
                                        isRatebarTouched = false;
                                        ratingBar.setRating(0f);
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            } else {
                                // Cleared before the options dialog, so the rollbacks done by its
                                // cancel paths do not bring the dialogs back.
                                isRatebarTouched = false;
                                showOptionsDialog();
                            }
                        }
                    }
                });
                ratingBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Returning false lets the RatingBar handle the touch as usual; the flag
                        // only marks that a user gesture started.
                        isRatebarTouched = true;
                        return false;
                    }
                });


            }

        }

        // The map icon opens the map screen for every user, logged in or not.
        map_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.goToMapScreen(true, getString(R.string.item_map));
            }
        });

        // The label turns to "View Note" only for a non-empty note; an empty string counts as no
        // note, which is how a deleted note is stored.
        if (agenda.getNotes() != null && agenda.getNotes().length() > 0) {
            addNote_tv.setText("View Note");
        }
        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddNoteDialog();
            }
        });

    }


    /**
     * Sends the bar's current value as an int, so a fractional value such as 3.5 is sent as 3. The
     * path carries the user's registration code and the session's activity code. On success a
     * Rating record is cached per activity code, and later dialogs read that cache to prefill the
     * comment and to roll the bar back.
     */
    private void onRatingChange(String comment) {
        AppGlobal.Log("rating", "v= " + ratingBar.getRating());
        progress = new ProgressDialog(getActivity());
        progress.setIndeterminate(true);
        progress.setMessage("Rating...");
        progress.show();
        RatingRequest request = new RatingRequest((int) ratingBar.getRating(), agenda.getActivityCode(), comment);
        String url = String.format(Locale.getDefault(), "RegistrationAgenda/usfaetraining/analogdeviceadvanced-2701/%s/%s", prefsInstance().getRegCode(), agenda.getActivityCode());
        APIs.RatingsCommentsService apiServices = AdiSalesApiClient.retrofit(null).create(APIs.RatingsCommentsService.class);

        Call<JsonObject> call = apiServices.sendRating(url, request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any non-2xx response takes the same rollback path as a network failure.
                if (!response.isSuccessful()) {
                    ratingFailed();
                    return;
                }
                // The cached record copies the session's code, name, day, the submitted rating,
                // comment and user details, plus two time fields set at the moment of success.
                Rating r = new Rating();
                r.setCode(agenda.getActivityCode());
                r.setAgenda(agenda.getName());
                r.setAgendaStartTime(agenda.getDay());
                r.setTimeStamp(System.currentTimeMillis());
                r.setRating((int)ratingBar.getRating());
                // The username is stored lowercased, so the cached record does not depend on how
                // the user typed it.
                r.setUsername(prefsInstance().getUsername().toLowerCase());
                r.setName(prefsInstance().getUserProfile().getBadgeName());
                r.setTime(AppGlobal.currentDate());
                r.setComment(comment);
                prefsInstance().updateAgendaRatingByUser(agenda.getActivityCode(), r);
                progress.dismiss();
                showToast(R.string.thanks);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ratingFailed();
            }
        });
    }

    /**
     * Dismisses the progress dialog made in onRatingChange, so it must only run after that dialog
     * exists. The bar then returns to the last rating cached for this session, or zero if there is
     * none.
     */
    private void ratingFailed() {
        progress.dismiss();
        showBasicDialog("Error", "Rating failed. Please try again.");
        if (prefsInstance().getAgendaRatingByUser(agenda.getActivityCode()) != null)
            ratingBar.setRating(prefsInstance().getAgendaRatingByUser(agenda.getActivityCode()).getRating());
        else
            ratingBar.setRating(0f);
    }

    /**
     * The bar is visible only when all three hold: logged in, scheduled, and the end date plus end
     * time already passed. The two values are joined with a single space before the check. The
     * prefilled value comes from the rating held on the Agenda object.
     */
    private void updateRatingBar() {
        if (prefsInstance().getIsUserLogin() && agenda.isScheduled() && AppGlobal.checkIfDateIsPassed(agenda.getEndDate() + " " + agenda.getEndTime())) {
            ratingBar.setVisibility(View.VISIBLE);
            if (agenda.getRatingByUser() != null) ratingBar.setRating(agenda.getRatingByUser().getRating());
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }


    /**
     * Adds a "Speakers" header, then one tappable row per speaker with a circular avatar, the full
     * name, a note icon when a note exists, and a 2-pixel divider after each row. Everything is
     * appended to what the panel already holds.
     */
    private void showSpeakersList(List<Speaker> list, LinearLayout speakersLayout) {
        speakersLayout.setVisibility(View.VISIBLE);
        int margins = (int) getResources().getDimension(R.dimen.achievements_list_item_title_margin_l_r);
        speakersLayout.setOrientation(LinearLayout.VERTICAL);
        TextView speakerTitle = new TextView(getActivity());
        speakerTitle.setPadding(margins, margins, 0, margins);
        speakerTitle.setText("Speakers");
        speakerTitle.setTextColor(Color.BLACK);
        speakerTitle.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray));
        speakersLayout.addView(speakerTitle);
        for (final Speaker speaker : list) {
            LinearLayout speakerCell = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.weight = 1.0f;
            speakerCell.setLayoutParams(layoutParam);
            speakerCell.setGravity(Gravity.CENTER_VERTICAL);
            speakerCell.setOrientation(LinearLayout.HORIZONTAL);
            speakerCell.setPadding(margins, margins, margins, margins);
            TextView speakerName = new TextView(getActivity());
            speakerName.setText(String.format("%s %s", speaker.getFirstName(), speaker.getLastName()));
            speakerName.setTag(speaker.getSpeakerCode());
            speakerName.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            speakerCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Speaker fields are copied into a User, the model the speaker screen takes.
                    // The bio goes through setAnswer and the speaker code through
                    // setRegistrationCode.
                    User speakerDetails = new User();
                    speakerDetails.setRegistrationCode(speaker.getSpeakerCode());
                    speakerDetails.setFirstName(speaker.getFirstName());
                    speakerDetails.setLastName(speaker.getLastName());
                    speakerDetails.setPhoto(speaker.getPic());
                    speakerDetails.setAnswer(speaker.getBio());
                    parent.NavigationFragments(7, getString(R.string.title_speaker), speakerDetails, true);
                }
            });
            int iconSize = (int) getResources().getDimension(R.dimen.icon_btn_size);
            layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.weight = 0.8f;
            speakerName.setLayoutParams(layoutParam);
            // Text size comes from the button icon size with integer division. A 96-pixel
            // dimension gives 16, which setTextSize reads as scaled pixels.
            speakerName.setTextSize(iconSize / 6);

            layoutParam = new LinearLayout.LayoutParams(iconSize, iconSize);
            layoutParam.weight = 0.1f;
            ImageView avatarImage = new ImageView(getActivity());
            avatarImage.setLayoutParams(layoutParam);
            // Glide shows the avatar placeholder while loading and again on error, then crops the
            // picture to fill the square and makes it circular.
            Glide.with(this)
                    .load(speaker.getPic())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .centerCrop()
                    .bitmapTransform(new CircleTransform(getActivity()))
                    .into(avatarImage);

            speakerCell.addView(avatarImage);
            speakerCell.addView(speakerName);
            speakerCell.setBackgroundResource(R.drawable.background);

            //notes
            String savedNote = MySharedPreferences.getInstance(getActivity()).getUsersNotes(speaker.getSpeakerCode());
            if (savedNote != null && savedNote.length() > 0) {
                ImageView noteImage = new ImageView(getActivity());
                layoutParam = new LinearLayout.LayoutParams(iconSize, iconSize);
                layoutParam.weight = 0.1f;
                noteImage.setLayoutParams(layoutParam);
                noteImage.setImageResource(R.drawable.placeholder_note);
                speakerCell.addView(noteImage);
                // mutate() keeps the blue tint on this ImageView's drawable only.
                noteImage.getDrawable().mutate().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_berry), PorterDuff.Mode.SRC_ATOP);
            }

            speakersLayout.addView(speakerCell);
            View divider = new View(getActivity());
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            divider.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray));
            speakersLayout.addView(divider);
        }
    }

    /**
     * Toggles the session between registered and cancelled. Fully booked sessions are stopped on
     * the add side before any network call, and the shared progress dialog is shown only after
     * that check passes.
     */
    public void requestUpdateSchedule(final Agenda agenda) {
        // A fully booked session blocks only adding. Removing an already scheduled session is
        // still allowed when remaining is 0 or below. A session without inventory is never full.
        int remaining = agenda.getAgendaItemInventory() == null ? 1 : agenda.getAgendaItemInventory().getTotalInventory() - agenda.getAgendaItemInventory().getNumberRegistered();
        if ((!agenda.isScheduled()) && (remaining <= 0)) {
            showBasicDialog("Error", "Unable to add this session as the room allocation is fully booked");
            return;
        }

        parent.myProgressDialog.show();
        APIs.PostDataService apiService = AdiSalesApiClient.retrofit(null).create(APIs.PostDataService.class);
        Map<String, String> params = new HashMap<>();
        // Removal sends quantity "0" with status CANCELLED; adding sends "1" with REGISTERED.
        params.put("registeredQuantity", agenda.isScheduled() ? "0" : "1");
        params.put("status", agenda.isScheduled() ? "CANCELLED" : "REGISTERED");
        params.put("activityCode", agenda.getActivityCode());
        String URL = String.format("RegistrationAgenda/usfaetraining/analogdeviceadvanced-2701//%s", prefsInstance().getRegCode());
        // Only removal adds the activity code to the path; adding names the session in the
        // activityCode parameter instead.
        if (agenda.isScheduled())
            URL = URL + "/" + agenda.getActivityCode();
        Call<JsonObject> call = apiService.submitData(URL, params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A null body, which Retrofit gives for non-2xx responses, just closes the
                // progress dialog, and the scheduled state and icon stay as they were.
                final JsonObject jsonObject = response.body();
                if (jsonObject == null) {
                    parent.myProgressDialog.dismiss();
                    return;
                }
                try {
                    AppGlobal.Log("response", "jsonObject= " + jsonObject.toString());
                    // The branch checks the scheduled flag before flipping it. Gson maps the
                    // response into a Schedule for the cache's remove or add.
                    if (agenda.isScheduled()) {
                        prefsInstance().removeScheduleFromCache(new Gson().fromJson(jsonObject, Schedule.class));
                        showToast(R.string.schedule_removed);
                        agenda.setScheduled(false);
                    } else {
                        prefsInstance().addScheduleToCache(new Gson().fromJson(jsonObject, Schedule.class));
                        showToast(R.string.schedule_added);
                        agenda.setScheduled(true);
                        //set notification alarm
                        if (agenda.getEndDateInMillis() > AppGlobal.getCurrentTime()) {
                            // The notification is set five minutes after the session ends; for
                            // example, an end time of 10:00 fires at 10:05. It is only set when
                            // the end is still in the future.
                            parent.FiredNotification(agenda.getActivityCode(), agenda.getEndDateInMillis() + 5 * DateUtils.MINUTE_IN_MILLIS);
                        }

                    }
                    // After the flip, the icon and rating bar are refreshed, so a just-scheduled
                    // session that has already ended becomes ratable at once.
                    action_iv.setImageResource(agenda.isScheduled() ? R.drawable.ic_button_schedule_remove : R.drawable.ic_button_schedule_add);
                    updateRatingBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parent.myProgressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                parent.myProgressDialog.dismiss();
            }
        });
    }

    /**
     * Shows an EditText comment dialog that cannot be dismissed. When a rating is already cached,
     * the field is prefilled with its comment and the message switches to the edit wording.
     */
    private void showAddCommentDialog() {

        final EditText input = new EditText(getActivity());
        int padding = (int) getResources().getDimension(R.dimen.normal_spacing);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        input.setPadding(padding, padding, padding, padding);
        builder.setTitle(getString(R.string.title_comment));
        builder.setMessage(getString(R.string.message_comment));
        builder.setCancelable(false);
        builder.setView(input);
        if (prefsInstance().getAgendaRatingByUser(agenda.getActivityCode()) != null) {
            input.setText(prefsInstance().getAgendaRatingByUser(agenda.getActivityCode()).getComment());
            builder.setMessage(getString(R.string.message_edit_comment));
        }
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String comment = input.getText().toString();
                // The comment is trimmed before submission, so input made only of whitespace is
                // sent as an empty comment.
                onRatingChange(comment.trim());
            }
        });
        builder.setNegativeButton(getString(R.string.title_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling rolls the bar back to the cached rating or zero. The touch flag is
                // already false, so this reset does not open the dialogs again.
                if (prefsInstance().getAgendaRatingByUser(agenda.getActivityCode()) != null)
                    ratingBar.setRating(prefsInstance().getAgendaRatingByUser(agenda.getActivityCode()).getRating());
                else
                    ratingBar.setRating(0f);
                showToast(R.string.rating_not_submitted);
            }
        });
        builder.show();
    }

    /**
     * The dialog cannot be dismissed, so the user must pick one of three buttons: add a comment,
     * submit the rating with an empty comment, or cancel and restore the bar.
     */
    private void showOptionsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.just_rate));
        builder.setMessage(getString(R.string.confirm_comment));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAddCommentDialog();
            }
        });
        builder.setNegativeButton(getString(R.string.just_rate), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRatingChange("");
            }
        });
        builder.setNeutralButton(getString(R.string.title_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (prefsInstance().getAgendaRatingByUser(agenda.getActivityCode()) != null)
                    ratingBar.setRating(prefsInstance().getAgendaRatingByUser(agenda.getActivityCode()).getRating());
                else
                    ratingBar.setRating(0f);
            }
        });
        builder.show();
    }

    /**
     * autoDismiss(false) hands closing to the button callbacks: Save and Cancel dismiss directly,
     * while Delete waits for the confirmation dialog. Delete is offered only when a non-empty note
     * exists.
     */
    private void showAddNoteDialog() {
        MaterialDialog.Builder notedialog = new MaterialDialog.Builder(getActivity());
        notedialog.title("Agenda Note");
        notedialog.positiveText("Save");
        notedialog.negativeText("Cancel");
        notedialog.cancelable(false);
        notedialog.autoDismiss(false);

        if (agenda.getNotes() != null && agenda.getNotes().length() > 0) {
            notedialog.neutralText("Delete");
        }

        notedialog.neutralColor(Color.RED);


        notedialog.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Sets the allowed note length to 1–2000 characters, with red marking input outside that
        // range.
        notedialog.inputRangeRes(1, 2000, R.color.red);
        // The current note, or an empty string, prefills the field. The saved text goes to the
        // preference cache under the activity code and also onto the Agenda, so the label and the
        // Delete option match it.
        notedialog.input(getString(R.string.add_note_detail), (agenda.getNotes() != null) ? agenda.getNotes() : "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                prefsInstance().updateAgendaNotes(agenda.getActivityCode(),input.toString());
                agenda.setNotes(input.toString());
                addNote_tv.setText("View Note");
            }
        });
        notedialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        notedialog.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                DeleteConfirmationDialog(dialog);
            }
        });
        notedialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        notedialog.show();
    }

    /**
     * Gets the open note dialog so it can close it only once removal is confirmed; choosing Cancel
     * here leaves the note dialog open for more editing.
     */
    private void DeleteConfirmationDialog(final MaterialDialog noteDialog){
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
        dialog.title("Caution");
        dialog.content("Are you sure you want to remove this note?");
        dialog.positiveText("Remove");
        dialog.negativeText("Cancel");
        dialog.cancelable(false);
        dialog.positiveColor(Color.RED);
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                noteDialog.dismiss();
                // Removing stores an empty string rather than dropping the entry, and the
                // non-empty checks elsewhere treat that as no note.
                prefsInstance().updateAgendaNotes(agenda.getActivityCode(), "");
                agenda.setNotes("");
                addNote_tv.setText("Add Note");
            }
        });
        dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

            }
        });
        dialog.show();
    }

}

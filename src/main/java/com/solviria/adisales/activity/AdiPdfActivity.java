/*
 * Gets an asset name and a title from the intent that start builds, and in onCreate renders the
 * whole PDF before the screen first draws. Each page becomes a bitmap scaled to the display's
 * pixel width and is added as a full-width ImageView that keeps the page's aspect ratio. If
 * opening, loading or rendering fails, a toast appears and any pages already added stay on screen.
 * The document and its stream are closed in the finally block whatever happens.
 */
package com.solviria.adisales.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solviria.adisales.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows every page of a PDF from the assets, one image per page in a scrolling column, under the
 * given title. Pages are rendered with pdfbox-android at the screen's width.
 */
public class AdiPdfActivity extends AdiBaseActivity {

    /**
     * These extra keys are shared by start and onCreate, so both sides must change together.
     */
    private static final String EXTRA_ASSET = "asset";
    private static final String EXTRA_TITLE = "title";

    public static void start(Activity activity, String assetName, String title) {
        Intent intent = new Intent(activity, AdiPdfActivity.class);
        intent.putExtra(EXTRA_ASSET, assetName);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Rendering runs here on the main thread, so a long document holds back the first frame.
        showPages(getIntent().getStringExtra(EXTRA_ASSET), (LinearLayout) findViewById(R.id.pages_layout));
    }

    private void showPages(String assetName, LinearLayout pagesLayout) {
        // pdfbox-android needs its resource loader initialised with a context before a document
        // can be loaded.
        PDFBoxResourceLoader.init(getApplicationContext());
        int width = getResources().getDisplayMetrics().widthPixels;
        InputStream inputStream = null;
        PDDocument document = null;
        try {
            inputStream = getAssets().open(assetName);
            document = PDDocument.load(inputStream);
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                // Scale 1 renders a point as a pixel, so this scale fills the screen's width.
                float scale = width / document.getPage(i).getMediaBox().getWidth();
                // Example: a 612-point-wide page on a 1080-pixel-wide display gives a scale of
                // about 1.76, so the bitmap is 1080 pixels wide.
                Bitmap page = renderer.renderImage(i, scale);
                ImageView imageView = new ImageView(this);
                // With WRAP_CONTENT height, adjusting bounds lets the view's height follow the
                // bitmap's aspect ratio, so pages sit one after another without gaps.
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(page);
                pagesLayout.addView(imageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "The document could not be opened", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // The document is closed before its stream, and each null check covers a failure
                // that came before that step.
                if (document != null) document.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

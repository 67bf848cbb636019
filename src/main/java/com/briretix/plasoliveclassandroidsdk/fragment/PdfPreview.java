/*
 * Builds its view in code: a bar with close and OK buttons, then a scrolling list that fills page
 * by page. A background thread opens the PDF with PdfRenderer and renders each page at twice its
 * point size on white. It writes each page as a JPEG into the cache folder and posts a
 * quarter-size thumbnail row with a checkbox to the UI thread. The items and checks lists grow
 * together on the UI thread, so index i in both is page i, and OK collects the checked items in
 * that order. A render failure shows a toast and closes through the callback.
 */
package com.briretix.plasoliveclassandroidsdk.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.briretix.plasoliveclassandroidsdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Shows the pages of a local PDF to pick the ones to insert. Each page is rendered to a JPEG in
 * the cache ("pdf_preview"), which is what gets inserted.
 */
public class PdfPreview extends Fragment {
    private static final String ARG_PATH = "pdf_path";
    /** Pages are rendered at twice their size in points. */
    private static final int SCALE = 2;

    private final Logger logger = Logger.getLogger(PdfPreview.class);

    /**
     * Both methods are called on the UI thread, from a click or from a posted runnable.
     */
    public interface Callback {
        /** The picked pages, in page order; empty when none was picked. */
        void onPageSelected(List<PdfItem> selectedItems);

        void onClose();
    }

    /** A rendered page: the image file and its size in pixels. */
    public static class PdfItem {
        public String path;
        public int width;
        public int height;
    }

    /**
     * This may be unset; every call site checks it for null first.
     */
    private Callback callback;
    private LinearLayout llPages;
    /**
     * These two lists are only changed inside showPage's posted runnable and read in the OK click,
     * both on the UI thread. They always have the same length, so checks.get(i) is the box for
     * items.get(i).
     */
    private final List<PdfItem> items = new ArrayList<>();
    private final List<CheckBox> checks = new ArrayList<>();

    public static PdfPreview newInstance(String pdfFilePath) {
        PdfPreview preview = new PdfPreview();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, pdfFilePath);
        preview.setArguments(args);
        return preview;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        addButton(bar, R.string.general_close, v -> {
            if (callback != null) {
                callback.onClose();
            }
        });
        addButton(bar, R.string.ok, v -> {
            // Pages still rendering when OK is pressed are not in the list. With nothing checked,
            // an empty list is passed on.
            List<PdfItem> selected = new ArrayList<>();
            for (int i = 0; i < checks.size(); i++) {
                if (checks.get(i).isChecked()) {
                    selected.add(items.get(i));
                }
            }
            if (callback != null) {
                callback.onPageSelected(selected);
            }
        });
        root.addView(bar);

        ScrollView scroll = new ScrollView(context);
        llPages = new LinearLayout(context);
        llPages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(llPages);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The path is read here on the UI thread, so the render thread only gets plain values.
        // getArguments is set only by newInstance.
        String path = getArguments().getString(ARG_PATH);
        File outDir = new File(context.getCacheDir(), "pdf_preview");
        // Rendering runs off the UI thread; each page reaches the screen through showPage as soon
        // as it is done.
        new Thread(() -> renderPages(path, outDir), "PdfPreview").start();
        return root;
    }

    private void addButton(LinearLayout bar, int text, View.OnClickListener listener) {
        TextView button = new TextView(bar.getContext());
        button.setText(text);
        // The padding is 12dp converted to pixels, for example 24 px at density 2.0.
        int padding = Math.round(12 * bar.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        bar.addView(button);
    }

    private void renderPages(String path, File outDir) {
        // The result of mkdirs is not checked. If the folder is missing, the FileOutputStream
        // below throws an IOException and the catch ends the render.
        outDir.mkdirs();
        // Output files are named from the PDF's file name plus the page index, for example
        // "notes.pdf_0.jpg" for page one. A PDF with the same name writes over the same files.
        String name = new File(path).getName();
        // Closing the renderer also closes the descriptor. A missing or unreadable file throws
        // here and goes to the catch.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                Bitmap bitmap;
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The page size is in points: at SCALE 2, a 612x792 page gives a 1224x1584
                    // bitmap.
                    bitmap = Bitmap.createBitmap(page.getWidth() * SCALE, page.getHeight() * SCALE, Bitmap.Config.ARGB_8888);
                    // The bitmap starts transparent. White fill keeps unpainted areas from turning
                    // black in the JPEG, which has no alpha.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
                PdfItem item = new PdfItem();
                item.path = new File(outDir, name + "_" + i + ".jpg").getPath();
                item.width = bitmap.getWidth();
                item.height = bitmap.getHeight();
                try (FileOutputStream out = new FileOutputStream(item.path)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // The thumbnail is a quarter of the bitmap, so 306x396 for the page above. The
                // full bitmap is recycled only after both the JPEG and the thumbnail have used it.
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, item.width / 4, item.height / 4, true);
                bitmap.recycle();
                showPage(item, thumb);
            }
        } catch (IOException | RuntimeException e) {
            logger.error("Failed to render " + path + ": " + e);
            runOnUi(() -> {
                // The runnable only runs while the fragment is added, so getContext is not null
                // here.
                Toast.makeText(getContext(), R.string.file_parse_fail, Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onClose();
                }
            });
        }
    }

    private void showPage(PdfItem item, Bitmap thumb) {
        runOnUi(() -> {
            Context context = llPages.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            CheckBox check = new CheckBox(context);
            // The label is read when the runnable runs. Posts run in order, so the nth row is
            // labelled n, matching page n-1.
            check.setText(String.valueOf(items.size() + 1));
            row.addView(check);
            ImageView image = new ImageView(context);
            image.setImageBitmap(thumb);
            image.setAdjustViewBounds(true);
            image.setOnClickListener(v -> check.toggle());
            row.addView(image);
            llPages.addView(row);
            items.add(item);
            checks.add(check);
        });
    }

    /** Dropped once the fragment has left its activity. */
    private void runOnUi(Runnable runnable) {
        // Before the view exists, llPages is null and the work is dropped. The isAdded check lets
        // the render thread finish after the fragment has left without touching its views.
        if (llPages != null) {
            llPages.post(() -> {
                if (isAdded()) {
                    runnable.run();
                }
            });
        }
    }
}

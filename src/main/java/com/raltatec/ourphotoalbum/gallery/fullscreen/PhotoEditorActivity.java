/*
 * Lets the user preview RenderScript filters on one photo, commit them one after another, and save
 * the result as a new file. loadBitmaps runs on a background thread: it decodes the source,
 * creates the filtered and canvas bitmaps, and creates the RenderScript allocations. Choosing a
 * filter in FilterAdapter or moving the seek bar calls renderFilter, which cancels the previous
 * task and runs applyFilter on a single-thread executor. applyFilter fills filteredBitmap, and
 * drawComparison shows the original left of a draggable split line and the filtered image right of
 * it. Apply makes the filtered result the new source; Save writes that source to a new file and
 * publishes a new-image event.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Float4;
import android.renderscript.Matrix3f;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicColorMatrix;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltatec.ourphotoalbum.android.fs.FileUtils;
import com.raltatec.ourphotoalbum.android.fs.TripDirectories;
import com.raltatec.ourphotoalbum.android.utils.DeviceIds;
import com.raltatec.ourphotoalbum.android.utils.PhotoFiles;
import com.raltatec.ourphotoalbum.android.utils.ResUtils;
import com.raltatec.ourphotoalbum.gallery.R;
import com.raltatec.ourphotoalbum.message.bus.EventBus;
import com.raltatec.ourphotoalbum.message.bus.EventBusProvider;
import com.raltatec.ourphotoalbum.message.bus.EventConstants;
import com.raltatec.ourphotoalbum.message.events.ImageEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PhotoEditorActivity extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener {
    
    /**
     * RESET is the selection at start and again after each Apply.
     */
    private FilterEnum selectedFilter = FilterEnum.RESET;
    
    /**
     * A single worker thread means renders run one at a time, in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Future of the latest render, kept so the next request can cancel it.
     */
    private Future filterTask;
    
    ImageView imagePreview;
    
    String imagePath;
    String topic;
    
    RenderScript renderScript;
    Allocation inputAllocation;
    Allocation outputAllocation;
    Bitmap sourceBitmap;
    Bitmap filteredBitmap;
    
    Bitmap canvasBitmap;
    
    private View seekBarWrapper;
    SeekBar seekBar;
    
    private Menu menu;
    
    /**
     * Synchronized so seek bar and filter-click requests don't interleave their cancel and submit
     * steps. Requests made before loadBitmaps sets sourceBitmap are dropped. cancel(true)
     * interrupts a running render, which applyFilter polls between steps. The selected filter is
     * captured, so a later setFilter cannot change a render already in flight.
     */
    private synchronized void renderFilter() {
        if (sourceBitmap != null) {
            if (filterTask != null) {
                filterTask.cancel(true);
            }
            final FilterEnum filter = selectedFilter;
            filterTask = executor.submit(new Thread(() -> applyFilter(filter)));
        }
    }
    
    private void setFilter(FilterEnum filterEnum) {
        selectedFilter = filterEnum;
        // Type 2 filters map progress 0..200 to -1..1, with 100 as the neutral midpoint. Type 3
        // filters use 0..24 starting at 4, which applyFilter turns into level 5. Changing the
        // progress here can itself fire onProgressChanged and trigger a render.
        if (filterEnum.type == 2) {
            seekBarWrapper.setVisibility(View.VISIBLE);
            seekBar.setMax(200);
            seekBar.setProgress(100);
        } else if (filterEnum.type == 3) {
            seekBarWrapper.setVisibility(View.VISIBLE);
            seekBar.setMax(24);
            seekBar.setProgress(4);
        } else {
            seekBarWrapper.setVisibility(View.GONE);
        }
        String title = "Edit";
        if (selectedFilter != FilterEnum.RESET) {
            title = title + " - " + ResUtils.getEnumLabel(this, selectedFilter);
        }
        getSupportActionBar().setTitle(title);
        
        renderFilter();
    }
    
    void saveImage() {
        // With a topic that passes DeviceIds.isIdLengthValid, the file keeps the original name but
        // goes in this device's trip directory for the topic. Otherwise it starts from the
        // original path. In both cases the File is passed to FileUtils.getUniqueFile with the
        // "_photor" suffix.
        File file = FileUtils.getUniqueFile(DeviceIds.isIdLengthValid(topic)
                ? new File(TripDirectories.getTripDirectory(topic, DeviceIds.getDeviceId()),
                        org.apache.commons.io.FilenameUtils.getName(imagePath))
                : new File(imagePath), "_photor");
        new StringBuilder("New: ").append(file);
        // The format is chosen by a case-sensitive extension check: only a path ending in ".png"
        // stays PNG, and everything else is written as JPEG. The quality value 95 matters only for
        // JPEG.
        Bitmap.CompressFormat format = imagePath.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : Bitmap.CompressFormat.JPEG;
        try {
            OutputStream stream = FileUtils.openOutputStream2(file, this);
            // Saves sourceBitmap, i.e. only what Apply has committed. A filter that is previewed
            // but not applied is not written.
            sourceBitmap.compress(format, 95, stream);
            org.apache.commons.io.IOUtils.closeQuietly(stream);
            PhotoFiles.writeExifDate(file, new Date());
            PhotoFiles.scanAndIndex(this, file.getAbsolutePath());
            EventBus eventBus = EventBusProvider.getInstance();
            String eventTopic = topic;
            ImageEvent event = ImageEvent.newImage(file.getAbsolutePath());
            event.channel = EventConstants.EventChannel.ghumakkad_event;
            // Published on the topic, so a subscribed ImagePagerFragment adds the new image
            // through ImageUpdateRunnable.
            eventBus.publish(eventTopic, event);
            Intent intent = new Intent();
            // The result intent hands the new file path back to the caller.
            intent.putExtra("imageFilePath", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs on the executor thread. Type 0 restores a plain copy of the source. Type 1 uses the
     * filter's fixed color matrix and offset. Type 2 builds a matrix from the seek bar. Type 3
     * runs a blur or convolution sized by the seek bar. Each RenderScript path reads
     * inputAllocation (the source) and writes outputAllocation, which is then copied into
     * filteredBitmap.
     */
    void applyFilter(FilterEnum filter) {
        if (!Thread.currentThread().isInterrupted()) {
            if (filter.type == 0) {
                filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
            } else if (filter.type == 1) {
                ScriptIntrinsicColorMatrix colorMatrix = ScriptIntrinsicColorMatrix.create(renderScript);
                colorMatrix.setColorMatrix(filter.colorMatrix);
                colorMatrix.setAdd(filter.add);
                colorMatrix.forEach(inputAllocation, outputAllocation);
                // Skipping the copy when interrupted keeps a cancelled render from overwriting
                // filteredBitmap with a stale result.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                outputAllocation.copyTo(filteredBitmap);
            } else if (filter.type == 2) {
                filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                ScriptIntrinsicColorMatrix colorMatrix = ScriptIntrinsicColorMatrix.create(renderScript);
                // Seek bar position mapped to the range -1..1
                float amount = (float) (seekBar.getProgress() - seekBar.getMax() / 2) / (seekBar.getMax() / 2);
                if (filter == FilterEnum.CONTRAST) {
                    // contrast runs from 0 to 2. The offset (1 - contrast) / 2 keeps mid-grey
                    // fixed. For example, progress 150 gives amount 0.5 and contrast 1.5, so the
                    // offset is -0.25 and 0.5 * 1.5 - 0.25 = 0.5.
                    float contrast = amount + 1.0F;
                    Matrix3f matrix3f = new Matrix3f();
                    matrix3f.loadIdentity();
                    matrix3f.set(0, 0, contrast);
                    matrix3f.set(1, 1, contrast);
                    matrix3f.set(2, 2, contrast);
                    colorMatrix.setColorMatrix(matrix3f);
                    float offset = (1.0F - contrast) / 2.0F;
                    colorMatrix.setAdd(new Float4(offset, offset, offset, 0.0F));
                } else if (filter == FilterEnum.BRIGHTNESS) {
                    // Brightness shifts each color channel by amount (from -1 to 1 in normalized
                    // units) and leaves alpha unchanged.
                    colorMatrix.setAdd(new Float4(amount, amount, amount, 0.0F));
                } else if (filter == FilterEnum.SATURATE) {
                    // The result is greyscale * (1 - s) + identity * s, with s = amount + 1. s = 0
                    // (progress 0) gives pure greyscale, s = 1 (progress 100) leaves colors
                    // unchanged, and s = 2 (progress 200) pushes colors away from grey.
                    Matrix3f matrix3f = new Matrix3f();
                    matrix3f.load(FilterEnum.GREYSCALE.colorMatrix);
                    float saturation = amount + 1.0F;
                    for (int row = 0; row < 3; row++) {
                        for (int col = 0; col < 3; col++) {
                            float value = matrix3f.get(row, col) * (1.0F - saturation);
                            if (row == col) {
                                value += saturation;
                            }
                            matrix3f.set(row, col, value);
                        }
                    }
                    colorMatrix.setColorMatrix(matrix3f);
                }
                colorMatrix.forEach(inputAllocation, outputAllocation);
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                outputAllocation.copyTo(filteredBitmap);
            } else if (filter.type == 3) {
                // level runs from 1 to 25, and the default progress of 4 gives 5.
                // ScriptIntrinsicBlur accepts radii up to 25.
                int level = seekBar.getProgress() + 1;
                if (filter == FilterEnum.BLUR) {
                    ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                    blur.setInput(inputAllocation);
                    blur.setRadius(level);
                    blur.forEach(outputAllocation);
                } else if (filter == FilterEnum.SHARPEN) {
                    ScriptIntrinsicConvolve3x3 convolve = ScriptIntrinsicConvolve3x3.create(renderScript,
                            Element.U8_4(renderScript));
                    float[] coefficients = new float[9];
                    // The sharpen kernel puts level at the centre and -(level - 1) / 4 on the four
                    // direct neighbours, so the weights sum to 1 and overall brightness is kept.
                    // For example, level 5 gives centre 5 and neighbours -1.
                    coefficients[4] = level;
                    level--;
                    float edge = level / 4.0F;
                    coefficients[1] = -edge;
                    coefficients[3] = -edge;
                    coefficients[5] = -edge;
                    coefficients[7] = -edge;
                    convolve.setCoefficients(coefficients);
                    convolve.setInput(inputAllocation);
                    convolve.forEach(outputAllocation);
                }
                outputAllocation.copyTo(filteredBitmap);
            }
            // The preview is redrawn only for a render that was not cancelled.
            if (!Thread.currentThread().isInterrupted()) {
                drawComparison();
            }
        }
    }
    
    boolean onPreviewTouch(MotionEvent event) {
        // Converts the touch from view pixels to a bitmap column: subtract the horizontal centring
        // offset, then divide by scale. For example, with scale 0.5 and offsetX 0, a touch at x =
        // 540 sets the split at column 1080.
        splitPosition = (int) ((event.getX() - offsetX) / scale);
        drawComparison();
        return true;
    }
    
    /**
     * splitPosition is a bitmap column. scale and offsetX are set in showPreview.
     */
    int splitPosition;
    float scale;
    int offsetX;
    
    // Draws the original image with the filtered part right of the split position.
    final void drawComparison() {
        // canvasBitmap is the bitmap the ImageView shows, so drawing into it changes the preview
        // once the view is invalidated.
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
    
        Matrix m = new Matrix();
        m.postTranslate(-imagePreview.getWidth()/2, 0);
        
        // The source and destination rectangles are identical, so filtered pixels land at the same
        // coordinates, from the split to the right edge.
        Rect srcRect = new Rect();
        srcRect.left = splitPosition;
        srcRect.right = sourceBitmap.getWidth();
        srcRect.top = 0;
        srcRect.bottom = sourceBitmap.getHeight();
    
        Rect dstRect = new Rect();
        dstRect.left = splitPosition;
        dstRect.right = sourceBitmap.getWidth();
        dstRect.top = 0;
        dstRect.bottom = sourceBitmap.getHeight();
    
        canvas.drawBitmap(filteredBitmap, srcRect, dstRect, null);
        
        Paint redLine = new Paint();
        redLine.setStrokeWidth(10);
        redLine.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        // The divider spans 2 / scale bitmap pixels on each side of the split, so it stays about
        // four screen pixels wide whatever the scale. XOR mode draws it over both halves of the
        // image.
        canvas.drawRect(
                dstRect.left - 2/scale,
                dstRect.top,
                dstRect.left + 2/scale,
                dstRect.bottom,
                redLine);
        
        // postInvalidate is used because this method runs on the executor thread as well as the UI
        // thread.
        imagePreview.postInvalidate();
    }
    
    /**
     * Runs on the thread started in onCreate, so decoding the file does not block the UI.
     */
    void loadBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = imagePreview.getHeight();
        options.outWidth = imagePreview.getWidth();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        sourceBitmap = BitmapFactory.decodeFile(imagePath, options);
        filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        canvasBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The split starts at the middle column of the image.
        splitPosition = sourceBitmap.getWidth() / 2;
        // Preview setup is posted to the UI thread because it touches the ImageView and reads its
        // size.
        runOnUiThread(this::showPreview);
        imagePreview.setOnTouchListener((v, event) -> onPreviewTouch(event));
        renderScript = RenderScript.create(this);
        // The input allocation wraps sourceBitmap and the output allocation wraps filteredBitmap.
        // Apply later replaces only the input allocation.
        inputAllocation = Allocation.createFromBitmap(renderScript, sourceBitmap,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        outputAllocation = Allocation.createFromBitmap(renderScript, filteredBitmap,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
    }
    
    void showPreview() {
        imagePreview.setImageBitmap(canvasBitmap);
        // scale is the factor that fits the bitmap inside the view, capped at 1 so the image is
        // never enlarged. offsetX centres what remains horizontally. For example, a 1000x2000
        // bitmap in a 1080x1920 view gives min(1.08, 0.96) = 0.96, a drawn width of 960, and
        // offsetX 60.
        scale = Math.min(1.0F,
                Math.min((float) imagePreview.getWidth() / sourceBitmap.getWidth(),
                        (float) imagePreview.getHeight() / sourceBitmap.getHeight()));
        offsetX = (int) Math.max(0.0F, (imagePreview.getWidth() - scale * sourceBitmap.getWidth()) / 2.0F);
        new StringBuilder("OffsetX = ").append(offsetX).append(", Scale = ").append(scale);
        drawComparison();
    }
        
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        
        imagePreview = (ImageView) findViewById(R.id.image_preview);
        
        seekBarWrapper = findViewById(R.id.seek_bar_wrapper);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        
        // The intent must carry "imageFilePath"; "topic" decides where saveImage writes the file.
        imagePath = getIntent().getStringExtra("imageFilePath");
        topic = getIntent().getStringExtra("topic");
        
        FilterAdapter adapter = new FilterAdapter();
        RecyclerView filterConfig = (RecyclerView) findViewById(R.id.fullscreen_content_controls);
        filterConfig.setAdapter(adapter);
    
        new Thread(this::loadBitmaps).start();
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        this.menu = menu;
        // Save stays hidden until the first Apply has committed a change.
        this.menu.findItem(R.id.action_save).setVisible(false);
        return true;
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_apply) {
            // Apply does nothing for RESET or before loadBitmaps has created the allocations.
            // Otherwise the filtered image becomes the new source with a fresh input allocation,
            // so the next filter builds on it.
            if (selectedFilter != FilterEnum.RESET && outputAllocation != null) {
                sourceBitmap = filteredBitmap.copy(Bitmap.Config.ARGB_8888, false);
                filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                inputAllocation = Allocation.createFromBitmap(renderScript, sourceBitmap,
                        Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);
                setFilter(FilterEnum.RESET);
                menu.findItem(R.id.action_save).setVisible(true);
            }
            
        } else if (id == R.id.action_save) {
            // Saving needs confirmation; cancel just closes the dialog.
            new AlertDialog.Builder(this).setMessage(R
                .string.edit_save_message)
                .setPositiveButton(android.R.string.yes,
                        (dialog, which) -> saveImage())
                .setNeutralButton(android.R.string.cancel, NoOpDialogClickListener
                        .getInstance()).show();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        
        // A NoClassDefFoundError during toolbar setup is logged instead of crashing the activity.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Edit");
        } catch (NoClassDefFoundError e) {
            Log.w("EDIT", e);
        }
    }
    
    /**
     * Lists the available filters.
     */
    final class FilterAdapter extends RecyclerView.Adapter
    {
        /**
         * One row per FilterEnum constant, in declaration order, so the row position indexes
         * values() directly.
         */
        @Override public final int getItemCount()
        {
            return FilterEnum.values().length;
        }
        
        @Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final FilterViewHolder myViewHolder = (FilterViewHolder) holder;
            final FilterEnum filter = FilterEnum.values()[position];
            myViewHolder.titleView.setText(ResUtils.getEnumLabel(myViewHolder.itemView
                .getContext(), filter));
            myViewHolder.itemView.setOnClickListener(v -> setFilter(filter));
            // The icon is looked up by name in the mipmap resources; for example, a constant named
            // BLUR looks for "effect_blur".
            String filterIcon = "effect_" + filter.name().toLowerCase();
            int iconResource = myViewHolder.itemView.getContext()
                .getResources().getIdentifier(filterIcon, "mipmap",
                    myViewHolder.itemView.getContext().getPackageName());
            myViewHolder.coverView.setImageResource(iconResource);
        }
        
        @Override public final RecyclerView.ViewHolder
        onCreateViewHolder(final ViewGroup container, final int viewType) {
            return new FilterViewHolder(LayoutInflater.from(container.getContext()).inflate(
                R.layout.item_filter, container, false));
        }
        
        final class FilterViewHolder extends RecyclerView.ViewHolder {
            
            public View itemView;
            
            public TextView titleView;
            public ImageView coverView;
            
            public FilterViewHolder(final View itemView) {
                super(itemView);
                this.itemView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.name);
                coverView = (ImageView) itemView.findViewById(R.id.cover);
            }
        }
    }
    
    /**
     * Every progress change, whether from the user or from setProgress, requests a new render.
     * Because renderFilter cancels the previous render, rapid dragging leaves the latest value in
     * effect.
     */
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        renderFilter();
    }
    
    @Override public void onStartTrackingTouch(SeekBar seekBar) {
    
    }
    
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
    
    }
}

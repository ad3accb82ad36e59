// Stand-in for Croperino's CropImage screen: it shows the image at "image-path", lets the user drag a
// rectangle on it (kept to aspectX:aspectY when both are above 0) and saves that part, or the whole
// image when none is chosen, back to the same file as JPEG.
package com.mikelau.croperino;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {

    private String path;
    private Bitmap bitmap;
    private int aspectX, aspectY;
    private final Paint paint = new Paint();
    /** The dragged rectangle in view coordinates. */
    private final RectF drag = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("image-path");
        bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            finish();
            return;
        }
        aspectX = getIntent().getIntExtra("aspectX", 0);
        aspectY = getIntent().getIntExtra("aspectY", 0);
        paint.setColor(getColor(getIntent().getIntExtra("color", android.R.color.white)));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        ImageView image = new ImageView(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.drawRect(drag, paint);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    drag.set(event.getX(), event.getY(), event.getX(), event.getY());
                } else {
                    drag.right = event.getX();
                    drag.bottom = event.getY();
                    if (aspectX > 0 && aspectY > 0) {
                        drag.bottom = drag.top + Math.abs(drag.width()) * aspectY / aspectX;
                    }
                }
                invalidate();
                return true;
            }
        };
        image.setImageBitmap(bitmap);
        image.setScaleType(getIntent().getBooleanExtra("scale", true)
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
        image.setBackgroundResource(getIntent().getIntExtra("bgColor", android.R.color.black));

        Button save = new Button(this);
        save.setText("حفظ");
        save.setOnClickListener(v -> save(image.getImageMatrix()));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
        layout.addView(save);
        setContentView(layout);
    }

    /** Maps the dragged rectangle onto the bitmap and writes that part to the image path. */
    private void save(Matrix imageMatrix) {
        RectF chosen = new RectF(drag);
        chosen.sort();
        Matrix toBitmap = new Matrix();
        imageMatrix.invert(toBitmap);
        toBitmap.mapRect(chosen);
        Rect part = new Rect();
        chosen.round(part);
        if (part.isEmpty() || !part.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            part.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, part.left, part.top, part.width(), part.height());
        try (OutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

// Stand-in for Google Mobile Vision's TextRecognizer: it hands the frame's bitmap on to Debian's
// tesseract-ocr and returns one block for each run of lines that tesseract separates by a blank line.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {

    /** The image handed to tesseract. */
    private final File image;

    private TextRecognizer(Context context) {
        image = new File(context.getCacheDir(), "ocr.png");
    }

    /** Whether the tesseract command can run here. */
    public boolean isOperational() {
        try {
            return new ProcessBuilder("tesseract", "--version").start().waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    public SparseArray<TextBlock> detect(Frame frame) throws IOException, InterruptedException {
        try (OutputStream out = new FileOutputStream(image)) {
            frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (tesseract.waitFor() != 0) {
            throw new IOException("tesseract failed");
        }
        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (String block : text.trim().split("\n\\s*\n")) {
            if (!block.isEmpty()) {
                blocks.put(blocks.size(), new TextBlock(block));
            }
        }
        return blocks;
    }

    /** Deletes the image handed to tesseract; nothing else is held between calls. */
    public void release() {
        image.delete();
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}

/*
 * Reads a file line by line into a single string and emits it once as a cold Observable. It then
 * cleans up in doFinally by closing the reader and, if asked, deleting the file.
 */
package com.samsung.heartwiseVcr.data.rx.file;

import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ObservableFileReader {

    private File mFile;
    private BufferedReader mReader;

    public ObservableFileReader(File file) {
        mFile = file;
    }

    public Observable<String> readString(boolean shouldDeleteFile) {
        return Observable.<String>create(emitter -> {
            try {
                StringBuilder fileAsString = new StringBuilder();
                mReader = new BufferedReader(new FileReader(mFile));
                String line;
                // Stops early once disposed. Every line is followed by '\n', so lines "a" and "b"
                // become "a\nb\n", and an empty file gives "".
                while ((line = mReader.readLine()) != null && !emitter.isDisposed()) {
                    fileAsString.append(line);
                    fileAsString.append('\n');
                }
                emitter.onNext(fileAsString.toString());
                emitter.onComplete();
            } catch (Exception exception) {
                emitter.tryOnError(exception);
            }
        }).doFinally(() -> {
            if (mReader != null) {
                mReader.close();
            }
            if (shouldDeleteFile) {
                String fileName = mFile.getName();
                if (!mFile.delete()) {
                    Logger.error("Was not able to delete file " + fileName);
                } else {
                    Logger.info("Deleted file " + fileName);
                }
            }
        });
    }

}

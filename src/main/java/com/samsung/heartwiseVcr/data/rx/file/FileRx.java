/*
 * Static entry point that reads a whole file as one emitted string, optionally deleting it
 * afterwards.
 */
package com.samsung.heartwiseVcr.data.rx.file;

import io.reactivex.Observable;

import java.io.File;

public class FileRx {

    public static Observable<String> readFileString(File file, boolean shouldDeleteFileAfterReading) {
        return new ObservableFileReader(file).readString(shouldDeleteFileAfterReading);
    }
}

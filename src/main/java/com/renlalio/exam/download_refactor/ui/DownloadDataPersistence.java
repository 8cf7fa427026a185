package com.renlalio.exam.download_refactor.ui;

import java.util.Observable;
import java.util.Observer;

/**
 * Would store download jobs; no download job exists.
 */
public class DownloadDataPersistence implements Observer {
    @Override
    public void update(Observable observable, Object data) {
    }
}

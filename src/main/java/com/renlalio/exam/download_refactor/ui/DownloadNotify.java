package com.renlalio.exam.download_refactor.ui;

import java.util.Observable;
import java.util.Observer;

/**
 * Would show download progress in a notification; no download job exists.
 */
public class DownloadNotify implements Observer {
    @Override
    public void update(Observable observable, Object data) {
    }
}

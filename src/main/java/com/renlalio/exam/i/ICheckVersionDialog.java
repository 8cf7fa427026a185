package com.renlalio.exam.i;

/** The dialog that shows the outcome of a version check. */
public interface ICheckVersionDialog {
    void showResultNewest();

    void showError();
}

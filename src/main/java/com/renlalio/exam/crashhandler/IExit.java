package com.renlalio.exam.crashhandler;

/**
 * Ends the caller once a crash upload is done.
 */
public interface IExit {
    void exit();
}

package com.renlalio.exam.i;

/** What the bottom toolbar asks of its activity. */
public interface IToolbarBottom {
    void switchTab(int btnID);

    void goShare();

    void switchNightMode();

    void goSkinCenter();
}

/*
 * Supplies an empty FrameLayout as its view, and pause and resume do nothing, so calling them at
 * any time has no effect.
 */
package com.dorralia.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The main screen's production page. MainActivity keeps it hidden and no tab shows it, so it holds
 * an empty page; pause and resume are the calls MainActivity makes on every page.
 */
public class MainProductionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A bare FrameLayout built with the inflater's context; no layout resource is inflated.
        return new FrameLayout(inflater.getContext());
    }

    public void pause() {

    }

    public void resume() {

    }
}

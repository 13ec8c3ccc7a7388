package com.melralor.au.torrens.file;

import android.os.Bundle;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.file.model.FileModel;

/**
 * The files of a subject (extras "com.melralor.key": the course id, "course": the subject).
 */
public class FileActivity extends ActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }

    @Override
    public void removeModel() {
        FileModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {
    }
}

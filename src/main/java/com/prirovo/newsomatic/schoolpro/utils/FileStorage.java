package com.prirovo.newsomatic.schoolpro.utils;

import android.os.Environment;

/**
 * Where the child's drawings are kept as .jpg files.
 */
public class FileStorage {

    public static final String LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Newsomatic/Drawings";
}

/*
 * Locates the slideshow folder by listing LinphoneMiniActivity.path and taking the first child
 * whose name contains none of emulated, self, sdcard0 or sdcard1, then storing that folder in
 * directory and its listing in files. Results go into LinphoneMiniActivity's static fields, not a
 * return value; when the root cannot be listed or no child qualifies, files keeps its earlier
 * value.
 */
package com.example.thcsys_web.test;

import android.util.Log;

import java.io.File;

public class FetchImg {
    String emulated = "emulated";
    String self = "self";
    String sdcard0 = "sdcard0";
    String sdcard1 = "sdcard1";

    protected void getImg() {
        LinphoneMiniActivity.directory_parent = new File(LinphoneMiniActivity.path);
        LinphoneMiniActivity.files_parent = LinphoneMiniActivity.directory_parent.listFiles();
        if (LinphoneMiniActivity.files_parent != null) {
            Log.d("Files", "Size: " + LinphoneMiniActivity.files_parent.length);
            for (int i = 0; i < LinphoneMiniActivity.files_parent.length; i++) {
                String name = LinphoneMiniActivity.files_parent[i].getName();
                Log.d("Files", "FileName:" + LinphoneMiniActivity.files_parent[i].getName());
                // Matching is by substring, so a name such as "sdcard10" is skipped too; the first
                // survivor wins in listFiles order, which File does not define.
                if (name.contains(emulated) == false && name.contains(self) == false && name.contains(sdcard0) == false && name.contains(sdcard1) == false) {
                    LinphoneMiniActivity.directory = new File(LinphoneMiniActivity.path+"/"+name);
                    LinphoneMiniActivity.files = LinphoneMiniActivity.directory.listFiles();
                    break;
                }
            }
        } else {
            Log.d("Path--", LinphoneMiniActivity.path);
        }
    }
}

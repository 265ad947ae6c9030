/*
 * Shared constants for local video sources, the camera folder and app-update codes; the result
 * code is 101 + 100 = 201.
 */
package com.pritenor.video;

import com.pritenor.video.core.CCodes;

public interface VCodes extends CCodes {
    String INNER_CAMERA = "/storage/emulated/0/DCIM/Camera";

    String LOCAL_VIDEO = "local";
    String Local_DIR_VIDEO = "local_dir";

    // Request code
    int REQUEST_CODE_MAINTAB_APPUPDATE = 101;

    // Result code
    int RESULT_CODE_APPUPDATE_MAINTAB = REQUEST_CODE_MAINTAB_APPUPDATE + 100;
}

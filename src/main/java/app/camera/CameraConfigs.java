/*
 * Hook points that turn CameraX builders into selector, analysis and preview use cases; the
 * defaults build unchanged, and subclasses may adjust a builder before building.
 */
package app.camera;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;

/** 应用层可以覆写配置来实现相机控制定制化 */
public class CameraConfigs {

    public CameraSelector buildSelector(CameraSelector.Builder builder) {
        return builder.build();
    }

    public ImageAnalysis buildImageAnalysis(ImageAnalysis.Builder builder) {
        return builder.build();
    }

    public Preview buildPreview(Preview.Builder builder) {
        return builder.build();
    }
}

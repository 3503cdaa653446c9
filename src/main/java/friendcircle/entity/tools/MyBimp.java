package friendcircle.entity.tools;

import friendcircle.entity.AlbumBean;
import friendcircle.entity.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture state shared by the picker and the post screen: the selected pictures, and the device's
 * pictures and folders once loaded.
 */
public class MyBimp {
    public static int max = 9;
    public static ArrayList<ImageBean> tempSelectBitmap = new ArrayList<ImageBean>();
    public static List<ImageBean> AblumBitmap = new ArrayList<ImageBean>();
    public static ArrayList<AlbumBean> AblumAll = new ArrayList<AlbumBean>();

    // Forgets the loaded pictures, so the next picker scans the device again.
    public static void initAblumBitmap() {
        AblumBitmap = new ArrayList<ImageBean>();
        AblumAll = new ArrayList<AlbumBean>();
    }
}

package friendcircle.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture folder. sets[0] is the folder's cover (a copy of its newest picture), followed by
 * every picture of the folder.
 */
public class AlbumBean {
    public List<ImageBean> sets = new ArrayList<ImageBean>();
}

package friendcircle.entity.tools;

public class Config {
    // Most pictures one post may carry.
    public static int limit = 9;
}

package unnamed;

public final class Tables {
    public static final int[][] emptyRows = new int[][] {};
    public static final int[] Command = new int[6];
    public static int[][][] dirOffsets;
    public static int[][][] frameTable;

    public Screen animation;
    public Tables blocker;
    public boolean active;
    public Screen effect;
    public boolean friendly;
    public int index = -1;
    public int kind = -1;
    public int groupId = -1;
    public int lastState = -1;
    public boolean active2;
    public boolean enabled;
    public int depth;
    public Tables leader;
    public int posX;
    public int posY;
    public int[] keys;
    public int activeAbilities;
    public boolean mirrored;
    public int dirY;
    public int heading;
    public int[] stats;
    public int[] bounds;
    public int[] altExtents;
}

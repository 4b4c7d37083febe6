/**
 * Integer trigonometry for the ray caster, in whole degrees 0..359 on the map: 0 points up the
 * map (toward row 0), 90 toward higher columns, 180 down, 270 toward column 0; turning right
 * adds. Values are scaled by 1024.
 */
public final class TrigTable {

    // GameState moves by (cosTable[h], -sinTable[h]), so sinTable holds the cosine of the heading
    // (its component up the map) and cosTable its sine (its component toward higher columns).
    public int[] sinTable = new int[360];
    public int[] cosTable = new int[360];
    // tan(d + 0.5 degrees) for d = 0..89: the bounds at which angleTo rounds to the next degree.
    private double[] roundingTangents = new double[90];

    public TrigTable() {
        for (int a = 0; a < 360; a++) {
            // floor(x + 0.5) rounds to the nearest: 1024 * sin 45 = 724.08 gives 724.
            sinTable[a] = (int) Math.floor(1024 * Math.cos(Math.toRadians(a)) + 0.5);
            cosTable[a] = (int) Math.floor(1024 * Math.sin(Math.toRadians(a)) + 0.5);
        }
        for (int d = 0; d < 90; d++) {
            roundingTangents[d] = Math.tan(Math.toRadians(d + 0.5));
        }
    }

    /** Brings any angle into 0..359. */
    public static int normalizeAngle(int a) {
        // Java's % keeps the sign: -4 % 360 is -4, which becomes 356.
        a %= 360;
        if (a < 0) {
            a += 360;
        }
        return a;
    }

    public int offsetAngle(int a, int b) {
        return normalizeAngle(a + b);
    }

    /**
     * The bearing, to the degree, of a point dx toward higher columns and dy toward higher rows;
     * a zero vector gives 0.
     */
    public int angleTo(int dy, int dx) {
        // Degrees away from the up-down axis, 0..90.
        int a = 0;
        // Counts the rounding bounds below |dx| / |dy|. With dy 0 and dx not 0, every bound passes
        // and a reaches 90. A zero vector passes none and gives 0. Example: dy -1024, dx 1024:
        // 1024 * tan 44.5 is about 1006 and passes, 1024 * tan 45.5 is about 1042 and stops, so a
        // is 45.
        while (a < 90 && Math.abs(dy) * roundingTangents[a] < Math.abs(dx)) {
            a++;
        }
        if (dy > 0) {
            // dy > 0 points down the map, so the angle is measured from 180.
            a = 180 - a;
        }
        if (dx < 0) {
            // Mirrors to the left half: 45 becomes 315, while 0 and 180 stay as they are.
            a = normalizeAngle(-a);
        }
        return a;
    }

    public static int vectorLength(int x, int y) {
        // Squares are taken in double, so large x and y cannot overflow int; the result is
        // truncated.
        return (int) Math.sqrt((double) x * x + (double) y * y);
    }
}

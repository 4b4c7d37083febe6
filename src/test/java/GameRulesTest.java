/*
 * Checks TrigTable's fixed-point tables and bearing arithmetic, then checks the layout of each of
 * levels 1 to 9 from LevelMaps. The map test counts tile codes in one pass and remembers the start
 * tile. It then flood-fills from that start with reach, and requires every tile below 40 to be
 * reached and to have tile 11 among its eight neighbours.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The maths and the maps the play rests on. */
public class GameRulesTest {

    @Test
    public void tablesFollowTheMapsHeadingConvention() {
        TrigTable trig = new TrigTable();
        // GameState moves by (cosTable[h], -sinTable[h]): 0 up the map, 90 toward higher columns.
        assertEquals(1024, trig.sinTable[0]);
        assertEquals(0, trig.sinTable[90]);
        assertEquals(-1024, trig.sinTable[180]);
        assertEquals(1024, trig.cosTable[90]);
        assertEquals(-1024, trig.cosTable[270]);
        // 724 is 1024 × sin 45° = 724.08, rounded; the table rounds by flooring the value plus
        // 0.5.
        assertEquals(724, trig.cosTable[45]);
        assertEquals(360, trig.sinTable.length);
        assertEquals(360, trig.cosTable.length);
    }

    @Test
    public void anglesWrapAndBearingsPointTheWayTheyMove() {
        TrigTable trig = new TrigTable();
        assertEquals(356, TrigTable.normalizeAngle(-4));
        assertEquals(1, TrigTable.normalizeAngle(361));
        // Java's % keeps the sign: -272 % 360 is -272, and adding 360 gives 88.
        assertEquals(88, TrigTable.normalizeAngle(-272));
        assertEquals(10, trig.offsetAngle(355, 15));

        assertEquals(0, trig.angleTo(-1024, 0));
        assertEquals(90, trig.angleTo(0, 1024));
        assertEquals(180, trig.angleTo(1024, 0));
        assertEquals(270, trig.angleTo(0, -1024));
        // angleTo climbs while |dy| × tan(a + 0.5°) < |dx|. With equal sides it stops at 45
        // because tan 45.5° > 1, and neither flip applies since dy is negative and dx positive.
        assertEquals(45, trig.angleTo(-1024, 1024));
        assertEquals(0, trig.angleTo(0, 0));
        // Every heading's step leads back to that heading.
        for (int h = 0; h < 360; h++) {
            // A heading h steps by dx = cosTable[h] and dy = -sinTable[h], so feeding those back
            // must give h for all 360 headings; this checks the tables and the half-degree
            // rounding bounds together.
            assertEquals(h, trig.angleTo(-trig.sinTable[h] * 8, trig.cosTable[h] * 8));
        }
        assertEquals(5, TrigTable.vectorLength(3, 4));
    }

    @Test
    public void everyLevelIsClosedPlayableAndCountsItsEntities() {
        for (int level = 1; level <= 9; level++) {
            int[][] map = LevelMaps.getLevelMap(level);
            int starts = 0, keys = 0, exits = 0, entities = 0, startRow = 0, startColumn = 0;
            for (int r = 0; r < map.length; r++) {
                for (int c = 0; c < map[r].length; c++) {
                    int tile = map[r][c];
                    boolean edge = r == 0 || c == 0 || r == map.length - 1 || c == map[r].length - 1;
                    // Border tiles must be 40 or 41, codes that reach treats as blocked, which
                    // keeps the flood fill and the neighbour scan below inside the array.
                    assertTrue("level " + level + " closed at " + r + "," + c, !edge || tile == 40 || tile == 41);
                    starts += tile == 10 ? 1 : 0;
                    keys += tile == 32 ? 1 : 0;
                    exits += tile == 33 ? 1 : 0;
                    entities += tile == 20 || tile == 21 || (tile >= 30 && tile <= 33) ? 1 : 0;
                    if (tile == 10) {
                        startRow = r;
                        startColumn = c;
                    }
                }
            }
            assertEquals("level " + level + " starts", 1, starts);
            assertEquals("level " + level + " keys", 1, keys);
            assertEquals("level " + level + " exits", 1, exits);
            // The count of tiles 20, 21 and 30 to 33 must equal the level's threshold.
            assertEquals("level " + level + " slots", entities, LevelMaps.getLevelThreshold(level));
            // Every tile the player reaches has open ground beside it, where the helicopter lands.
            boolean[][] reached = new boolean[map.length][map[0].length];
            reach(map, reached, startRow, startColumn);
            for (int r = 0; r < map.length; r++) {
                for (int c = 0; c < map[r].length; c++) {
                    if (map[r][c] < 40) {
                        assertTrue("level " + level + " reaches " + r + "," + c, reached[r][c]);
                        boolean open = false;
                        for (int dr = -1; dr <= 1; dr++) {
                            for (int dc = -1; dc <= 1; dc++) {
                                open |= (dr != 0 || dc != 0) && map[r + dr][c + dc] == 11;
                            }
                        }
                        assertTrue("level " + level + " open ground beside " + r + "," + c, open);
                    }
                }
            }
        }
    }

    /**
     * Recursive four-way flood fill that marks each open tile reachable from (r, c) once. It stops
     * at tiles of 40 or more and at tiles already marked, and it relies on the closed border for
     * its bounds.
     */
    private static void reach(int[][] map, boolean[][] reached, int r, int c) {
        if (map[r][c] >= 40 || reached[r][c]) {
            return;
        }
        reached[r][c] = true;
        reach(map, reached, r - 1, c);
        reach(map, reached, r + 1, c);
        reach(map, reached, r, c - 1);
        reach(map, reached, r, c + 1);
    }
}

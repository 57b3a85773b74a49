/*
 * Holds game-wide state in static fields and prepares a level for play. loadLevel records the
 * chosen level and resets input and per-level counters. For an enabled level it then reads saved
 * progress from record 1 of a record store into the saved* arrays and switches GameState to state
 * 19. openPlatformUrl passes the second entry of urls to the MIDlet's platformRequest. The
 * 14-entry per-level arrays match the 14 entries of labels, so level indices run 0 to 13.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

public final class GameData2
{
    private static String levelPath;
    public static boolean canContinue;
    public static boolean canRetry;
    private static boolean loading;
    private static String statusText;
    public static short saveScore;
    /**
     * Fourteen display strings, the same length as specialLevels, savedFlags, savedCounts and
     * savedUnlocks.
     */
    public static final String labels[] = {
        "\u6e38\u620F\u5173\u5361", "\u8D2D\u4E70\u91D1\u5E01", "\u8D2D\u4E70\u7B49\u7EA7", "\u53CC\u500D\u7ECF\u9A8C", "\u5B9D\u7BB1\u4E4B\u77F3", "\u7CBE\u534E\u5B9D\u77F3", "\u5F00\u542F\u4F0A\u8299", "\u5F00\u542F\u5B89\u5A1C",
        "\u7B49\u7EA7\u7834\u9650", "\u8D2D\u4E70\u5957\u88C5", "\u5957\u88C5\u5B9D\u7BB1", "\u5F00\u542F\u4ED3\u5E93", "\u6B7B\u4EA1\u590D\u6D3B", "\u70B9\u6570\u91CD\u7F6E"
    };
    /**
     * The static block sets levels 0, 3, 6, 7, 8 and 11 to true; loadLevel keeps savedCounts for
     * these levels and clears it for the rest.
     */
    public static final boolean specialLevels[] = new boolean[14];
    public static byte currentLevel;
    public static boolean savedFlags[] = new boolean[14];
    private static byte savedCounts[] = new byte[14];
    private static String recordName;
    private static int savedCoins;
    public static boolean savedToggles[];
    public static byte thresholds[] = {
        4, 10, 20, 30, 40, 50
    };
    public static boolean savedUnlocks[] = new boolean[14];
    private static MessageConnection smsConnection;
    public static String lastMessage;
    public static String lastSender;
    public static int pendingCount;
    public static boolean musicOn;
    private static int maxSlots;
    private static int maxRows;
    static int score;
    static int scoreCounter;
    public static boolean paused;
    public static int lives;
    static boolean sending;
    private static String buttonLabels[] = {
        "\u786E\u8BA4", "\u8FD4\u56DE", "\u91CD\u8BD5", "\u8FD4\u56DE"
    };
    private static int highlightColor;
    private static int selectColor;
    public static String urls[];
    public static MessageConnection smsSender;
    public static boolean levelEnabled[];
    public static String levelNames[];
    public static String currentLevelName;

    /**
     * Sets recordName, the store that loadLevel opens, and marks the six special levels.
     */
    static
    {
        savedToggles = new boolean[6];
        recordName = "SJL_FEE_HD2";
        savedCoins = 0;
        levelPath = "/bin/l1.bin";
        loading = false;
        statusText = "";
        saveScore = 0;
        specialLevels[0] = true;
        specialLevels[3] = true;
        specialLevels[6] = true;
        specialLevels[7] = true;
        specialLevels[8] = true;
        specialLevels[11] = true;
        currentLevel = 0;
        smsConnection = null;
        lastMessage = null;
        lastSender = null;
        pendingCount = 0;
        musicOn = true;
        maxSlots = 6;
        maxRows = 7;
        score = 0;
        scoreCounter = 0;
        paused = false;
        lives = 0;
        sending = false;
        highlightColor = 0xffff00;
        selectColor = 0xffff00;
        smsSender = null;
    }

    /**
     * Only urls[1] is used. A null array, a null entry or a value starting with '#' means there is
     * nothing to open, and any exception from platformRequest is swallowed.
     */
    public static void openPlatformUrl()
    {
        try
        {
            if(urls == null)
                return;
            if(urls[1] == null)
                return;
            if(urls[1].startsWith("#"))
                return;
            CMIDlet.midlet.platformRequest(urls[1]);
        }
        catch(Exception e) { }
    }

    /**
     * level must be a valid index into levelNames and levelEnabled, or an
     * ArrayIndexOutOfBoundsException escapes; a negative byte fails the same way.
     */
    public static void loadLevel(byte level)
    {
        currentLevel = level;
        InputHandler.reset();
        InputHandler.mode = 0;
        scoreCounter = 0;
        musicOn = true;
        sending = false;
        String name = levelNames[currentLevel];
        pendingCount = 0;
        // A null name leaves the previous currentLevelName in place.
        if(name != null)
        {
            currentLevelName = null;
            currentLevelName = name;
        }
        canContinue = true;
        canRetry = true;
        // A disabled level stops here: its flags are reset, but no save is read and the game state
        // is not changed.
        if(levelEnabled[currentLevel])
        {
            RecordStore store = null;
            try
            {
                // Passing false means the store is not created; if it does not exist, the
                // exception is swallowed, store stays null and the read is skipped.
                store = RecordStore.openRecordStore(recordName, false);
            }
            catch(Exception ex) { }
            if(store != null)
                try
                {
                    // Record 1 is read in this exact order: a short score, 14 booleans, 14 bytes,
                    // an int of coins, 14 booleans and 6 booleans, which is 2+14+14+4+14+6 = 54
                    // bytes.
                    byte data[] = store.getRecord(1);
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                    saveScore = dis.readShort();
                    int i;
                    for(i = 0; i < 14; i++)
                        savedFlags[i] = dis.readBoolean();

                    for(i = 0; i < 14; i++)
                        savedCounts[i] = dis.readByte();

                    savedCoins = dis.readInt();
                    for(i = 0; i < 14; i++)
                        savedUnlocks[i] = dis.readBoolean();

                    for(i = 0; i < 6; i++)
                        savedToggles[i] = dis.readBoolean();

                    dis.close();
                    store.closeRecordStore();
                }
                catch(Exception e) { }
            if(levelEnabled[currentLevel])
                if(specialLevels[currentLevel])
                    GameState.setState((byte)19);
                else
                {
                    savedCounts[currentLevel] = 0;
                    GameState.setState((byte)19);
                    SoundManager.stopAll();
                }
        }
    }
}

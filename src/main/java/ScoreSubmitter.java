/**
 * Keeps a raw play score and a scaled, capped score, saved through ScoreStorage under the names
 * PlayScore and UpScore, and sends the scaled score as a message on a background thread. addScore
 * records a new result. submit starts run, which sends the digits of upScore turned into letters.
 * On success, run zeroes and saves both scores and switches screens; on failure it shows help. The
 * thread reads the shared static fields, so the values set before submit are the ones sent.
 */
public final class ScoreSubmitter implements Runnable {

    private volatile Thread thread;
    public static BMidlet sender = null;
    public static String userId = "";
    public static String nickname = "";
    public static int playScore;
    public static int upScore;
    public static int scoreNumerator = 1;
    public static int scoreDenominator = 1;
    public static boolean submitted = false;

    static {
        new String("Message-Address");
        new String("SMS_Port");
        new String("Message-Text-Body");
        new String("Binary-Message-Body-File");
    }

    public ScoreSubmitter(BMidlet midlet) {
        sender = midlet;
    }

    private static int scaleScore(int score) {
        // Multiplies before dividing so the fraction is not lost early; e.g. ratio 1/2 turns 7
        // into 3 by integer division.
        score = score * scoreNumerator / scoreDenominator;
        return score;
    }

    private static void resetScores() {
        upScore = 0;
        playScore = 0;
        buildSubmitMessage();
        savePlayScore();
        saveUpScore();
    }

    public static int loadPlayScore() {
        String data = ScoreStorage.readRecord("PlayScore");
        // A missing record is created with 0 so later reads find it. Stored text that is not a
        // number makes parseInt throw NumberFormatException.
        if (data == null) {
            playScore = 0;
            savePlayScore();
        } else {
            playScore = Integer.parseInt(data);
        }
        return playScore;
    }

    private static String mapDigitsToLetters(String numStr) {
        StringBuffer result = new StringBuffer();
        // Each decimal digit becomes one letter from a fixed table; any other character, such as a
        // minus sign, is skipped.
        for (int i = 0; i < numStr.length(); i++) {
            char c;
            switch ((c = numStr.charAt(i))) {
                case '0':
                    result.append("g");
                    break;
                case '1':
                    result.append("a");
                    break;
                case '2':
                    result.append("m");
                    break;
                case '3':
                    result.append("e");
                    break;
                case '4':
                    result.append("p");
                    break;
                case '5':
                    result.append("o");
                    break;
                case '6':
                    result.append("i");
                    break;
                case '7':
                    result.append("n");
                    break;
                case '8':
                    result.append("s");
                    break;
                case '9':
                    result.append("g");
                    break;
            }
        }
        return result.toString();
    }

    public static int loadUpScore() {
        String data = ScoreStorage.readRecord("UpScore");
        if (data == null) {
            upScore = 0;
            saveUpScore();
        } else {
            upScore = Integer.parseInt(data);
        }
        return upScore;
    }

    private static void savePlayScore() {
        ScoreStorage.writeRecord(String.valueOf(playScore), "PlayScore");
    }

    private static void saveUpScore() {
        ScoreStorage.writeRecord(String.valueOf(upScore), "UpScore");
    }

    public static void setPlayerName(String str) {
        nickname = null;
        nickname = str;
    }

    public static void addScore(int score) {
        playScore = score;
        savePlayScore();
        // upScore is the ratio-scaled value capped at 5000; e.g. ratio 3/2 and score 4000 give
        // 6000, stored as 5000, while playScore keeps 4000.
        upScore = scaleScore(score);
        if (upScore > 5000) {
            upScore = 5000;
        }
        saveUpScore();
        buildSubmitMessage();
    }

    public static void setScoreRatio(int numerator, int denominator) {
        scoreNumerator = numerator;
        scoreDenominator = denominator;
    }

    private static void buildSubmitMessage() {
        StringBuffer sb = new StringBuffer();
        sb.append("544,").append(userId).append(",").append("1,").append(nickname).append("UPS").append(mapDigitsToLetters(String.valueOf(upScore)))
                .toString();
    }

    private synchronized void clearWorker() {
        if (thread != null) {
            thread = null;
        }
    }

    public final void run() {
        submitted = false;
        try {
            sender.sendMessage("0000", "UPS", mapDigitsToLetters(String.valueOf(upScore)), 0);
            submitted = true;
            // Scores are reset only after sendMessage returns without throwing, so a failed send
            // leaves them in place for another try.
            resetScores();
            ScreenManager.showTitle();
            ScreenManager.showResult();
        } catch (Exception e) {
            e.printStackTrace();
            submitted = false;
            ScreenManager.showHelp();
        } finally {
            // Clears the thread reference whether the send succeeded or threw.
            clearWorker();
        }
    }

    public final boolean submit() {
        thread = new Thread(this);
        thread.start();
        // Reads the flag right after start without waiting, so it may not yet reflect this send.
        return submitted;
    }
}

/*
 * Robolectric tests that drive the app's screens on a fixed landscape configuration: start menu
 * navigation, custom game setup, the level map, the settings screen, the levels content provider
 * with its star thresholds, and the in-game menu. Before each test, setUp registers LevelsProvider
 * and initializes SettingsClass, so preferences and level rows are reachable. Small helpers pop
 * the next started intent, read drawable resource IDs, check and read radio groups, and read the
 * name shown for the bottom seat. Tests that need a running game reuse GameTest's startGame and
 * idle helpers, which let the dealer's background thread work while the main looper advances.
 */
package com.telleza.fooldurak4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telleza.fooldurak4.controllers.SettingsClass;
import com.telleza.fooldurak4.database.LevelsProvider;
import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.Dealer;
import com.telleza.fooldurak4.models.Player;
import com.telleza.fooldurak4.models.PlayerLocal;
import com.telleza.fooldurak4.views.LevelItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;

/**
 * The qualifiers give a 640 by 360 dp landscape screen, so every test inflates the same layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AppTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registers LevelsProvider under this authority before each test, so resolver calls and
        // provider lookups in the tests reach a created provider.
        Robolectric.setupContentProvider(LevelsProvider.class, "com.example.durak.database");
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // SettingsClass needs the context before any getInt, setInt or getString call in the
        // tests.
        SettingsClass.initialize(context);
    }

    /**
     * Consumes the next intent started from the activity, failing if there is none or it targets
     * another class; since each call removes one intent, calls must follow the clicks in order.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Compares drawables by the resource ID the shadow recorded when the drawable was created, not
     * by pixels.
     */
    private static int imageRes(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Fails before clicking if the option is disabled, so a test can't pass by clicking an option
     * that ignores the click.
     */
    private static void check(RadioGroup group, int index) {
        assertTrue(group.getChildAt(index).isEnabled());
        group.getChildAt(index).performClick();
    }

    /**
     * Turns the checked ID back into a child position; with nothing checked the ID is -1,
     * findViewById returns null and indexOfChild gives -1.
     */
    private static int checkedIndex(RadioGroup group) {
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    /**
     * True when the active seat is a local human not in wait mode, so a card or button click will
     * be acted on.
     */
    private static boolean humansTurn() {
        Player active = Dealer.getInstance().getActivePlayer();
        return active instanceof PlayerLocal && active.getMode() != Player.MODE_WAIT;
    }

    /**
     * The name label is taken as the first child of the first child of the bottom area.
     */
    private static String bottomName(GameActivity game) {
        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(R.id.rlGameBottom)).getChildAt(0);
        return ((TextView) player.getChildAt(0)).getText().toString();
    }

    @Test
    public void startLoadsAndMenuOpensScreens() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View menu = start.findViewById(R.id.llStartMenu);
        // Loading runs in the background, so the test idles until the menu shows and then checks
        // that the progress bar reached its max.
        GameTest.idleUntil(() -> menu.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, menu.getVisibility());
        CustomProgressbar bar = start.findViewById(R.id.pbStartLoading);
        assertEquals(bar.getMax(), bar.getProgress());

        // Each button starts one activity, and next consumes it so the next check sees only the
        // following click's intent.
        start.findViewById(R.id.btnStartLevels).performClick();
        next(start, LevelMapActivity.class);
        start.findViewById(R.id.btnStartCustom).performClick();
        next(start, CustomActivity.class);
        start.findViewById(R.id.btnStartSettings).performClick();
        next(start, SettingsActivity.class);

        // With isMainMenu set, the menu is visible right after setup, without waiting on the
        // loading idle loop above.
        Intent toMenu = new Intent(context, StartActivity.class).putExtra("isMainMenu", true);
        StartActivity again = Robolectric.buildActivity(StartActivity.class, toMenu).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llStartMenu).getVisibility());
    }

    @Test
    public void customSetupKeepsCountsValidAndStartsGame() {
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class).setup().get();
        RadioGroup men = custom.findViewById(R.id.rgMen);
        RadioGroup bots = custom.findViewById(R.id.rgBots);
        RadioGroup rules = custom.findViewById(R.id.rgRules);

        // With the fourth men option checked, only the first three bots options stay enabled.
        check(men, 3);
        assertEquals(3, checkedIndex(men));
        assertFalse(((RadioButton) men.getChildAt(0)).isChecked());
        for (int i = 0; i < 6; i++) {
            assertEquals("bots " + i, i <= 2, bots.getChildAt(i).isEnabled());
        }
        // Checking two bots, then the first men option, then zero bots ends with men at index 1
        // and index 0 disabled; the intent below reports that state as two local players and no
        // bots.
        check(bots, 2);
        check(men, 0);
        check(bots, 0);
        assertEquals(1, checkedIndex(men));
        assertFalse(men.getChildAt(0).isEnabled());

        check(rules, 1);
        // The forward arrow writes the chosen rules to settings and starts GameActivity with
        // counts from the groups and a 36-card pack.
        custom.findViewById(R.id.ivCustomFwd).performClick();
        assertEquals(1, SettingsClass.getInt("rules", 0));
        Intent game = next(custom, GameActivity.class);
        assertEquals(0, game.getIntExtra("botsCount", -1));
        assertEquals(2, game.getIntExtra("localPlayersCount", -1));
        assertEquals(1, game.getIntExtra("rules", -1));
        assertEquals(36, game.getIntExtra("cardsCount", -1));

        // A fresh CustomActivity shows the last men and bots choices, so they are restored from
        // saved settings.
        CustomActivity reopened = Robolectric.buildActivity(CustomActivity.class).setup().get();
        assertEquals(1, checkedIndex(reopened.findViewById(R.id.rgMen)));
        assertEquals(0, checkedIndex(reopened.findViewById(R.id.rgBots)));
    }

    @Test
    public void levelMapShowsOpenLevelsAndStars() {
        // maxLevel 3 opens levels 1 to 3, and a best time one below level 2's strong threshold
        // should light all three of its stars.
        SettingsClass.setInt("maxLevel", 3);
        LevelsProvider provider = LevelsProvider.getInstance();
        int strong = provider.getStrongTimeForLevel(context, 2);
        provider.saveNewBestTime(context, 2, strong - 1);
        LevelMapActivity map = Robolectric.buildActivity(LevelMapActivity.class).setup().get();

        // Each level view is found by building the ID name levelItemN at run time.
        for (int level = 1; level <= LevelMapActivity.LEVELS_COUNT; level++) {
            int id = map.getResources().getIdentifier("levelItem" + level, "id", map.getPackageName());
            int expected = level <= 3 ? R.drawable.back_level_active : R.drawable.back_level_not_active;
            assertEquals("level " + level, expected, imageRes(map.findViewById(id), R.id.ivLevelImage));
        }
        LevelItem second = map.findViewById(R.id.levelItem2);
        for (int star : new int[] {R.id.ivLevelStar1, R.id.ivLevelStar2, R.id.ivLevelStar3}) {
            assertEquals(R.drawable.star_active, imageRes(second, star));
        }
        // Level 3 is open but gets no better time in this test, so its first star stays inactive.
        assertEquals(R.drawable.star_not_active, imageRes(map.findViewById(R.id.levelItem3), R.id.ivLevelStar1));

        // A locked level starts nothing; an open one starts GameActivity carrying its number in
        // the level extra.
        map.findViewById(R.id.levelItem5).performClick();
        assertNull(shadowOf(map).getNextStartedActivity());
        second.performClick();
        assertEquals(2, next(map, GameActivity.class).getIntExtra("level", 0));
    }

    @Test
    public void settingsSaveNameAndStrength() throws Exception {
        // Clearing the preferences makes the human seat start with the default name.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
        GameActivity game = GameTest.startGame(1, 1, Dealer.RULES_NORMAL, Dealer.LEVEL_MEDIUM, 0);
        GameTest.idleUntil(AppTest::humansTurn);
        // The default name is the player string followed by " 1".
        String defaultName = context.getString(R.string.player) + " 1";
        assertEquals(defaultName, bottomName(game));

        // Two passes: a typed name, then an empty field after clearing settings again, which must
        // show the default name and leave playerName unset.
        for (String typed : new String[] {"Вася", ""}) {
            if (typed.isEmpty()) {
                context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();
            }
            // The game is paused and resumed by hand around the settings screen, as when settings
            // covers it; the assertions after the resume check that the game shows the saved name.
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
            Intent fromGame = new Intent(context, SettingsActivity.class).putExtra("fromGame", true);
            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, fromGame).setup();
            // Opened with fromGame, every strength option is disabled.
            RadioGroup strength = settings.get().findViewById(R.id.rgSettingsLevel);
            for (int i = 0; i < strength.getChildCount(); i++) {
                assertFalse(strength.getChildAt(i).isEnabled());
            }
            ((EditText) settings.get().findViewById(R.id.etSettingsName)).setText(typed);
            // The name is checked only after settings has paused, the point at which the test
            // expects it stored.
            settings.pause();
            ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
            String expected = typed.isEmpty() ? defaultName : typed;
            assertEquals(typed.isEmpty() ? null : typed, SettingsClass.getString("playerName", null));
            assertEquals(expected, bottomName(game));
            // In a one-bot, one-human game the test takes seat index 1 as the human, and the name
            // must change in the model as well as on screen.
            assertEquals(expected, Dealer.getInstance().getPlayers().get(1).getName());
        }

        // Opened outside a game, the strength options are enabled, and each click writes its index
        // to the level setting at once; visiting 0, 2 and then 1 from a start of 1 checks every
        // option and a return.
        SettingsClass.setInt("level", 1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup strength = settings.findViewById(R.id.rgSettingsLevel);
        for (int level : new int[] {0, 2, 1}) {
            check(strength, level);
            assertEquals(level, SettingsClass.getInt("level", -1));
        }
    }

    @Test
    public void levelsProviderServesImportedLevelsAndEdits() {
        // The provider starts with 15 levels in ascending ID order, and level 1's weak, normal and
        // strong times are 600, 420 and 300.
        Uri uri = LevelsProvider.CONTENT_URI;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(15, cursor.getCount());
            for (int level = 1; cursor.moveToNext(); level++) {
                assertEquals(level, cursor.getInt(cursor.getColumnIndexOrThrow(LevelsProvider.LEVEL_ID)));
            }
            cursor.moveToFirst();
            assertEquals(600, cursor.getInt(cursor.getColumnIndexOrThrow(LevelsProvider.TIME_WEAK)));
            assertEquals(420, cursor.getInt(cursor.getColumnIndexOrThrow(LevelsProvider.TIME_NORMAL)));
            assertEquals(300, cursor.getInt(cursor.getColumnIndexOrThrow(LevelsProvider.TIME_STRONG)));
        }

        // Level 16 is inserted, given a best time, read back, then deleted, after which the count
        // must be 15 again.
        ContentValues values = new ContentValues();
        values.put(LevelsProvider.LEVEL_ID, 16);
        values.put(LevelsProvider.TIME_WEAK, 700);
        values.put(LevelsProvider.TIME_NORMAL, 500);
        values.put(LevelsProvider.TIME_STRONG, 400);
        Uri row = resolver.insert(uri, values);
        // insert returns a row URI whose last segment is the new level's ID.
        assertEquals(16, ContentUris.parseId(row));
        ContentValues best = new ContentValues();
        best.put(LevelsProvider.BEST_TIME, 450);
        String where = LevelsProvider.LEVEL_ID + " = 16";
        assertEquals(1, resolver.update(uri, best, where, null));
        try (Cursor cursor = resolver.query(uri, null, where, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(450, cursor.getInt(cursor.getColumnIndexOrThrow(LevelsProvider.BEST_TIME)));
            assertEquals(500, cursor.getInt(cursor.getColumnIndexOrThrow(LevelsProvider.TIME_NORMAL)));
        }
        assertEquals(1, resolver.delete(uri, where, null));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(15, cursor.getCount());
        }
    }

    @Test
    public void starsFollowThresholdsAndOnlyBetterTimesAreSaved() {
        LevelsProvider provider = LevelsProvider.getInstance();
        int weak = provider.getWeakTimeForLevel(context, 1);
        int normal = provider.getNormalTimeForLevel(context, 1);
        int strong = provider.getStrongTimeForLevel(context, 1);
        // Each pair is a best time and the expected stars; a time equal to a threshold falls into
        // the slower band. With level 1's 600, 420 and 300: 299 gives 3, 300 and 419 give 2, 420
        // and 599 give 1, and 600 gives 0.
        int[][] cases = {{strong - 1, 3}, {strong, 2}, {normal - 1, 2}, {normal, 1}, {weak - 1, 1}, {weak, 0}};
        for (int[] c : cases) {
            setBestTime(1, c[0]);
            assertEquals("time " + c[0], c[1], provider.getStarsForLevel(context, 1));
        }

        // saveNewBestTime stores and returns true only for a strictly smaller time: 400 beats 500,
        // while a repeated 400 or a worse 450 returns false and leaves 400.
        setBestTime(1, 500);
        assertTrue(provider.saveNewBestTime(context, 1, 400));
        assertEquals(400, bestTime(1));
        assertFalse(provider.saveNewBestTime(context, 1, 400));
        assertFalse(provider.saveNewBestTime(context, 1, 450));
        assertEquals(400, bestTime(1));
    }

    /**
     * Writes the best time straight through the resolver and fails unless exactly one row matched.
     */
    private void setBestTime(int level, int time) {
        ContentValues values = new ContentValues();
        values.put(LevelsProvider.BEST_TIME, time);
        assertEquals(1, resolver.update(LevelsProvider.CONTENT_URI, values, LevelsProvider.LEVEL_ID + " = " + level, null));
    }

    /**
     * The result of moveToFirst is not checked, so a missing level makes getInt fail on an empty
     * cursor.
     */
    private int bestTime(int level) {
        try (Cursor cursor = resolver.query(LevelsProvider.CONTENT_URI, null, LevelsProvider.LEVEL_ID + " = " + level, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndexOrThrow(LevelsProvider.BEST_TIME));
        }
    }

    @Test
    public void gameMenuOffersMenuAndNewGameAndSettings() throws Exception {
        GameActivity game = GameTest.startGame(1, 1, Dealer.RULES_NORMAL, Dealer.LEVEL_MEDIUM, 0);
        GameTest.idleUntil(AppTest::humansTurn);

        // The settings icon opens SettingsActivity marked fromGame.
        game.findViewById(R.id.ivGameSettings).performClick();
        assertTrue(next(game, SettingsActivity.class).getBooleanExtra("fromGame", false));

        game.findViewById(R.id.ivGameToMenu).performClick();
        // The menu icon shows a dialog whose positive button leads to the main menu and whose
        // negative button starts the game again.
        AlertDialog dialog = GameTest.dialog();
        assertEquals("В меню", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Ещё раз", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Card 0 of the pack is kept as oldTrump; after the restart a different Card object must
        // sit there, showing a new pack was built.
        Card oldTrump = Dealer.getInstance().getPack().getCard(0);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameTest.idle(100);
        Dealer dealer = Dealer.getInstance();
        List<Player> players = dealer.getPlayers();
        // The restart deals in the background, so the test waits for 12 cards across both hands,
        // then expects 6 each and 24 left of 36 in the pack.
        GameTest.idleUntil(() -> players.get(0).getCardsCount() + players.get(1).getCardsCount() == 12);
        assertNotSame(oldTrump, dealer.getPack().getCard(0));
        assertEquals(6, players.get(0).getCardsCount());
        assertEquals(6, players.get(1).getCardsCount());
        assertEquals(24, dealer.getPack().getCardsCount());
        GameTest.idleUntil(AppTest::humansTurn);
        assertTrue(humansTurn());

        // The positive button starts StartActivity with isMainMenu and FLAG_ACTIVITY_SINGLE_TOP,
        // and finishes the game activity.
        game.findViewById(R.id.ivGameToMenu).performClick();
        GameTest.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameTest.idle(100);
        Intent menu = next(game, StartActivity.class);
        assertTrue(menu.getBooleanExtra("isMainMenu", false));
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(game.isFinishing());
    }
}

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JFileChooser;

import libs.epixx.gfx.Animation;
import libs.epixx.gfx.MouseCursor;
import libs.epixx.gfx.Sequencer;
import libs.epixx.gfx.animations.MessageBoxAnimation;
import libs.epixx.net.ClientSocket;
import libs.epixx.net.SocketEvent;
import libs.epixx.net.SocketListener;
import libs.epixx.rogue.animations.BackgroundAnimation;
import libs.epixx.rogue.creatures.Dialogue;
import libs.epixx.rogue.creatures.Experience;
import libs.epixx.rogue.creatures.King;
import libs.epixx.rogue.creatures.Player;
import libs.epixx.rogue.defines.FontDefines;
import libs.epixx.rogue.defines.ImageDefines;
import libs.epixx.rogue.defines.SoundDefines;
import libs.epixx.rogue.dungeons.Area;
import libs.epixx.rogue.equipment.Item;
import libs.epixx.rogue.interfaces.ClientInterface;
import libs.epixx.rogue.interfaces.KeyConfig;
import libs.epixx.rogue.interfaces.Singletons;
import libs.epixx.rogue.screens.AccountScreen;
import libs.epixx.rogue.screens.ChallengeScreen;
import libs.epixx.rogue.screens.ChangePasswordScreen;
import libs.epixx.rogue.screens.CreditsScreen;
import libs.epixx.rogue.screens.DeathScreen;
import libs.epixx.rogue.screens.DeleteAccountScreen;
import libs.epixx.rogue.screens.GameScreen;
import libs.epixx.rogue.screens.HeritageScreen;
import libs.epixx.rogue.screens.HeroScreen;
import libs.epixx.rogue.screens.HighscoreScreen;
import libs.epixx.rogue.screens.KingScreen;
import libs.epixx.rogue.screens.LoginScreen;
import libs.epixx.rogue.screens.MenuScreen;
import libs.epixx.rogue.screens.OptionsScreen;
import libs.epixx.rogue.screens.RegisterAccountScreen;
import libs.epixx.rogue.screens.RetireScreen;
import libs.epixx.rogue.screens.TermsScreen;
import libs.epixx.sfx.OggVorbisSound;
import libs.epixx.sfx.SoundManager;
import libs.epixx.util.Debugger;
import libs.epixx.util.EventDispatcher;
import libs.epixx.util.FileManager;
import libs.epixx.util.Identifier;
import libs.epixx.util.SecureHash;
import libs.epixx.util.Timer;
import libs.epixx.util.TimerEvent;
import libs.epixx.util.TimerListener;
import libs.epixx.xml.XMLNode;
import libs.epixx.xml.XMLTree;

/**
 * The Client class provides the Graphical User Interface (GUI) and handles
 * events from it. It also handles the client-server commands.
 */
public class Client extends Frame implements ClientInterface,
                                             ActionListener,
                                             WindowListener,
                                             SocketListener,
                                             TimerListener,
                                             ClipboardOwner,
                                             DropTargetListener {
  private String VERSION = "Version 1.06 (140112)";
  private String LICENSE = "Version 1.06 (140112)";
  private static final String TERMS_OF_USE = "1.06";

  private SplashDialog splashDialog;
  private EventDispatcher dispatcher;

  private Sequencer gfx;
  private int sleepTime;

  private boolean offline;
  private ClientSocket socket;
  private Timer pingTimer;
  private long pingSendTime;
  private long dataRcvdTime;
  private PrintStream out;

  private BackgroundAnimation background;
  private MessageBoxAnimation messageBox;

  private LoginScreen loginScreen;
  private CreditsScreen creditsScreen;
  private TermsScreen termsScreen;
  private HeroScreen heroScreen;
  private GameScreen gameScreen;
  private KingScreen kingScreen;
  private MenuScreen menuScreen;
  private RetireScreen retireScreen;
  private HeritageScreen heritageScreen;
  private ChallengeScreen challengeScreen;
  private OptionsScreen optionsScreen;
  private AccountScreen accountScreen;
  private DeathScreen deathScreen;
  private HighscoreScreen highscoreScreen;
  private OggVorbisSound loginSound;
  private OggVorbisSound creditsSound;
  private OggVorbisSound heroSound;
  private OggVorbisSound gameSound;
  private OggVorbisSound menuSound;
  private OggVorbisSound deathSound;
  private OggVorbisSound actionSound;
  private ChangePasswordScreen changePasswordScreen;
  private RegisterAccountScreen registerAccountScreen;
  private DeleteAccountScreen deleteAccountScreen;

  private boolean autoLogin;
  private boolean logoutPressed;
  private boolean windowClosing;
  private boolean sessionExiting;
  private boolean functionPressed;
  private boolean cheaterDetected;
  private boolean playActionSound;
  private boolean terminating;

  private long tempDataSaveTime;
  private long lastBroadcastTime;

  private int x = (-1);
  private int y = (-1);

  private boolean useLocalList;
  private boolean suckerEnabled;

  /**
   * The main Client constructor handles the command-line arguments and creates
   * the objects required for the GUI.
   *
   * @param args argument array containing the command-line arguments
   */
  public Client(String[] args) {
    super("Rogue's Tale");

    Singletons.client = this;

    // Load the default interface sounds.
    SoundManager.DEFAULT_CLICK_SOUND = SoundManager.loadManagedSound("sounds/interface/defaultClick.wav");
    SoundManager.DEFAULT_CHECK_SOUND = SoundManager.loadManagedSound("sounds/interface/defaultCheck.wav");
    SoundManager.DEFAULT_TYPED_SOUND = SoundManager.loadManagedSound("sounds/interface/defaultTyped.wav");
    SoundManager.DEFAULT_TAB_SOUND = SoundManager.loadManagedSound("sounds/interface/defaultTab.wav");

    Dimension screenSize = getToolkit().getScreenSize();
    int pWidth = screenSize.width;
    int pHeight = screenSize.height;

    String user, pass;

    sleepTime = 5;
    boolean showFps = false;
    int skipSplash = 0;
    user = null;
    pass = null;

    // Process all the command-line arguments.
    for (int argIndex = 0; argIndex < args.length; argIndex++) {
      if (args[argIndex].compareTo("-x") == 0) {
        try {
          x = Integer.parseInt(args[argIndex + 1]);
        } catch (Exception e) {
          System.err.println("Argument following -x is not a valid number.");
        }
      } else if (args[argIndex].compareTo("-y") == 0) {
        try {
          y = Integer.parseInt(args[argIndex + 1]);
        } catch (Exception e) {
          System.err.println("Argument following -y is not a valid number.");
        }
      } else if (args[argIndex].compareTo("-w") == 0) {
        try {
          pWidth = Integer.parseInt(args[argIndex + 1]);
        } catch (Exception e) {
          System.err.println("Argument following -w is not a valid number.");
        }
      } else if (args[argIndex].compareTo("-h") == 0) {
        try {
          pHeight = Integer.parseInt(args[argIndex + 1]);
        } catch (Exception e) {
          System.err.println("Argument following -h is not a valid number.");
        }
      } else if (args[argIndex].compareTo("-fs") == 0) {
        this.setUndecorated(true);
      } else if (args[argIndex].compareTo("-user") == 0) {
        try {
          user = args[argIndex + 1];
        } catch (Exception e) {
          System.err.println("Argument following -user is missing.");
        }
      } else if (args[argIndex].compareTo("-pass") == 0) {
        try {
          pass = args[argIndex + 1];
        } catch (Exception e) {
          System.err.println("Argument following -pass is missing.");
        }
      } else if (args[argIndex].compareTo("-login") == 0) {
        autoLogin = true;
      } else if (args[argIndex].compareTo("-sleep") == 0) {
        try {
          sleepTime = Integer.parseInt(args[argIndex + 1]);
        } catch (Exception e) {
          System.err.println("Argument following -sleep is missing.");
        }
      } else if (args[argIndex].compareTo("-debug") == 0) {
        Debugger.setDebugLevel(2);
        if (Debugger.isPacked()) {
          try {
            Debugger.setOutputStream("debug.xml");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        showFps = true;
      } else if (args[argIndex].compareTo("-dynamic") == 0) {
        skipSplash = 1;
      } else if (args[argIndex].compareTo("-uselocal") == 0) {
        useLocalList = true;
      } else if (args[argIndex].compareTo("-windows") == 0) {
        if (System.getProperty("os.name").indexOf("Windows") != -1) {
          String appDataPath = (new JFileChooser()).getFileSystemView().getDefaultDirectory().getAbsolutePath();
          if (FileManager.fileExists(appDataPath)) {
            appDataPath = appDataPath + "\\Rogue's Tale";
            if (!FileManager.fileExists(appDataPath))
              FileManager.createDirectory(appDataPath);
            appDataPath = appDataPath + "\\";
            // Change the backslashes to forward slashes
            appDataPath = appDataPath.replaceAll("\\\\", "/");
            // Set the debugger base path to this location
            Debugger.setBasePath(appDataPath + "/");
          }
        } else
          System.err.println("-windows argument does not work on other systems.");
      }
    }

    if (pWidth < 960)
      pWidth = 960;
    if (pHeight < 600)
      pHeight = 600;

    // Larger tiles are used for resolutions of 1440x900 and above.
    if (pWidth >= 1440 && pHeight >= 900) {
      ImageDefines.TILE_WIDTH = 48;
      ImageDefines.TILE_HEIGHT = 48;
    }

    if (pWidth == screenSize.width && pHeight == screenSize.height)
      this.setUndecorated(true);

    splashDialog = new SplashDialog(this, VERSION);

    add(gfx = new Sequencer(pWidth, pHeight));
    gfx.setFpsShown(showFps);

    try {
      // First create the configuration data, then create the screens and
      // add them to the background.
      Singletons.keyConfig = new KeyConfig();

      background = new BackgroundAnimation(pWidth, pHeight);
      gfx.setRoot(background);

      loginScreen = new LoginScreen(pWidth, pHeight, user, pass, LICENSE);
      background.addChild(loginScreen.getScreenRoot());
      loginSound = new OggVorbisSound("sounds/loginScreen.ogg");

      creditsScreen = new CreditsScreen(pWidth, pHeight);
      background.addChild(creditsScreen.getScreenRoot());
      creditsSound = new OggVorbisSound("sounds/creditsScreen.ogg");

      termsScreen = new TermsScreen(pWidth, pHeight);
      background.addChild(termsScreen.getScreenRoot());

      heroScreen = new HeroScreen(pWidth, pHeight);
      background.addChild(heroScreen.getScreenRoot());
      heroSound = new OggVorbisSound("sounds/heroScreen.ogg");

      gameScreen = new GameScreen(pWidth, pHeight);
      background.addChild(gameScreen.getScreenRoot());
      gameSound = new OggVorbisSound("sounds/gameScreen.ogg");

      kingScreen = new KingScreen(pWidth, pHeight);
      background.addChild(kingScreen.getScreenRoot());
      menuScreen = new MenuScreen(pWidth, pHeight);
      background.addChild(menuScreen.getScreenRoot());
      menuSound = new OggVorbisSound("sounds/menuScreen.ogg");

      retireScreen = new RetireScreen(pWidth, pHeight);
      background.addChild(retireScreen.getScreenRoot());

      heritageScreen = new HeritageScreen(pWidth, pHeight);
      background.addChild(heritageScreen.getScreenRoot());

      challengeScreen = new ChallengeScreen(pWidth, pHeight);
      background.addChild(challengeScreen.getScreenRoot());

      optionsScreen = new OptionsScreen(pWidth, pHeight);
      background.addChild(optionsScreen.getScreenRoot());

      accountScreen = new AccountScreen(pWidth, pHeight);
      background.addChild(accountScreen.getScreenRoot());

      deathScreen = new DeathScreen(pWidth, pHeight);
      background.addChild(deathScreen.getScreenRoot());
      deathSound = new OggVorbisSound("sounds/deathScreen.ogg");

      actionSound = new OggVorbisSound("sounds/actionSound.ogg");

      highscoreScreen = new HighscoreScreen(pWidth, pHeight);
      background.addChild(highscoreScreen.getScreenRoot());

      changePasswordScreen = new ChangePasswordScreen(pWidth, pHeight);
      background.addChild(changePasswordScreen.getScreenRoot());

      registerAccountScreen = new RegisterAccountScreen(pWidth, pHeight);
      background.addChild(registerAccountScreen.getScreenRoot());

      deleteAccountScreen = new DeleteAccountScreen(pWidth, pHeight);
      background.addChild(deleteAccountScreen.getScreenRoot());

      // Create a larger message box for high resolutions.
      if (ImageDefines.isHighResolution()) {
        messageBox = new MessageBoxAnimation(ImageDefines.getDefaultWindowPath(),
          (pWidth - 750) / 2, (pHeight - 210) / 2, 750, 210,
          ImageDefines.getDefaultScrollBarPath(), 24, 30, 702, 110,
          ImageDefines.getDefaultButtonPath(), 225, 140, 300, this);
        messageBox.setClickBounds(9, 9, 282, 34);
        messageBox.setFocusBounds(13, 13, 274, 26);
      } else {
        messageBox = new MessageBoxAnimation(ImageDefines.getDefaultWindowPath(),
          (pWidth - 500) / 2, (pHeight - 140) / 2, 500, 140,
          ImageDefines.getDefaultScrollBarPath(), 16, 21, 468, 70,
          ImageDefines.getDefaultButtonPath(), 150, 90, 200, this);
        messageBox.setClickBounds(9, 9, 182, 22);
        messageBox.setFocusBounds(11, 11, 178, 18);
      }
      messageBox.setTextFont(FontDefines.getDefaultLabelFont());
      messageBox.setButtonFont(FontDefines.getDefaultTitleFont());
      background.addChild(messageBox);

      gfx.setDefaultCursor(new MouseCursor(ImageDefines.getDefaultCursorPath(), 0, 0));
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(0);
    }

    // Register the Client as a window listener.
    addWindowListener(this);

    // Disable repainting as sequencer is used for updating the frame.
    setIgnoreRepaint(true);

    // Resizing is always disabled.
    setResizable(false);

    // Show the default background.
    background.setBackground(0);

    // Create the data directories if they are missing.
    if (!FileManager.fileExists("temp"))
      FileManager.createDirectory("temp");
    if (!FileManager.fileExists("users"))
      FileManager.createDirectory("users");
    if (!FileManager.fileExists("maps"))
      FileManager.createDirectory("maps");

    // Skip splash screen if -dynamic command line argument was accepted.
    if (skipSplash != 0) {
      this.setVisible(true);
      splashDialog.setVisible(false);
    } else
      splashDialog.start();

    // Register the editor commands omitted by the console.
    Singletons.console.addOmittedCommand("/edit new");
    Singletons.console.addOmittedCommand("/edit check");
    Singletons.console.addOmittedCommand("/edit save");

    setDropTarget(new DropTarget(this, this));
  }

  /**
   * Resets the singletons to their nulls after client gets disconnected.
   */
  private void resetSingletons() {
    if (Singletons.console != null) {
      Singletons.console.setVisible(false);
      Singletons.console.setText(null);
    }
    Singletons.player = null;
    Singletons.king = null;
  }

  /**
   * Overridden to start the sequencer when the client is shown.
   * @param visible determines if the client will be shown or hidden
   */
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible && !gfx.isRunning()) {
      loginScreen.setVisible(true);
      if (!autoLogin)
        playLoginSound();
      gfx.start();
      // Pack and set the frame into a proper location on the screen
      pack();
      if (x >= 0 && y >= 0)
        this.setLocation(x, y);
      else {
        Dimension screenSize = getToolkit().getScreenSize();
        this.setLocation((screenSize.width - getWidth()) / 2,
          (screenSize.height - getHeight()) / 2);
      }
      if (autoLogin) {
        autoLogin = false;
        buttonPressed(102);
      }
    }
  }

  /**
   * Handles the visibility of the corresponding screens and sounds after game
   * screen has been accessed.
   */
  private void showGameScreen() {
    if (Singletons.player.isInTown()) {
      background.setBackground(5);
      playLoginSound();
    } else {
      background.setBackground(-1);
      if (Singletons.player.isFinalPhaseFour())
        playHeroSound();
      else {
        if (Singletons.player.encounterInProgress())
          playActionSound = true;
        playGameSound();
      }
    }
    gameScreen.setVisible(true);
  }

  /**
   * Stops all the sounds regardless of which is currently playing back.
   */
  private void stopAllSounds() {
    if (loginSound.isPlaying())
      loginSound.stop();
    if (heroSound.isPlaying())
      heroSound.stop();
    if (gameSound.isPlaying())
      gameSound.stop();
    if (menuSound.isPlaying())
      menuSound.stop();
    if (deathSound.isPlaying())
      deathSound.stop();
    if (actionSound.isPlaying())
      actionSound.stop();
    if (creditsSound.isPlaying())
      creditsSound.stop();
  }

  /**
   * Stops all the sounds except the specified sound if it is currently
   * playing back.
   * @param sound OggVorbisSound to be left unaffected
   */
  private void stopAllSoundsExcept(OggVorbisSound sound) {
    if (sound != loginSound && loginSound.isPlaying())
      loginSound.stop();
    if (sound != heroSound && heroSound.isPlaying())
      heroSound.stop();
    if (sound != gameSound && gameSound.isPlaying())
      gameSound.stop();
    if (sound != menuSound && menuSound.isPlaying())
      menuSound.stop();
    if (sound != deathSound && deathSound.isPlaying())
      deathSound.stop();
    if (sound != actionSound && actionSound.isPlaying())
      actionSound.stop();
    if (sound != creditsSound && creditsSound.isPlaying())
      creditsSound.stop();
  }

  /**
   * Plays back the login screen sound.
   */
  private void playLoginSound() {
    loginSound.loop(0);
  }

  /**
   * Plays back the hero screen sound.
   */
  private void playHeroSound() {
    heroSound.loop(0);
  }

  /**
   * Plays back the game screen sound.
   */
  private void playGameSound() {
    gameSound.loop(0);
    if (playActionSound)
      playActionSound();
  }

  /**
   * Plays back the menu screen sound.
   */
  private void playMenuSound() {
    menuSound.loop(0);
  }

  /**
   * Plays back the death screen sound.
   */
  private void playDeathSound() {
    deathSound.loop(0);
  }

  /**
   * Plays back the action sound.
   */
  private void playActionSound() {
    actionSound.loop(0);
  }

  /**
   * Plays back the credits screen sound.
   */
  private void playCreditsSound() {
    creditsSound.loop(0);
  }

  /**
   * Tells if the server list is to be loaded from a local source or not.
   * @return true if a local source for server list is to be used, otherwise false
   */
  public boolean useLocalServerList() {
    return useLocalList;
  }

  /**
   * Called when an image has been loaded.
   * @param imageIndex index number of the loaded image
   */
  public void imageLoaded(int imageIndex) {
    switch (imageIndex) {
      case 0: splashDialog.setProgress(3); break;
      case 1: splashDialog.setProgress(6); break;
      case 2: splashDialog.setProgress(9); break;
      case 3: splashDialog.setProgress(12); break;
      case 4: splashDialog.setProgress(15); break;
      case 5: splashDialog.setProgress(18); break;
      case 6: splashDialog.setProgress(21); break;
      case 7: splashDialog.setProgress(24); break;
    }
  }

  /**
   * Handles all button press events from various animations.
   * @param buttonID button identifier of the pressed button
   */
  public void buttonPressed(int buttonID) {
    switch (buttonID) {
      case 100: // Back button has been pressed
        // Check which screen is currently visible.
        if (changePasswordScreen.isVisible()) {
          accountScreen.setVisible(true);
          changePasswordScreen.setVisible(false);
        } else if (registerAccountScreen.isVisible()) {
          accountScreen.setVisible(true);
          registerAccountScreen.setVisible(false);
        } else if (deleteAccountScreen.isVisible()) {
          accountScreen.setVisible(true);
          deleteAccountScreen.setVisible(false);
        } else if (retireScreen.isVisible()) { // Return back to menu screen
          retireScreen.setVisible(false);
          menuScreen.setVisible(true);
        } else if (heritageScreen.isVisible()) { // Return back to menu screen
          heritageScreen.setVisible(false);
          if (functionPressed)
            showGameScreen();
          else
            menuScreen.setVisible(true);
          functionPressed = false;
        } else if (challengeScreen.isVisible()) { // Return back to menu screen
          challengeScreen.setVisible(false);
          if (functionPressed)
            showGameScreen();
          else
            menuScreen.setVisible(true);
          functionPressed = false;
        } else if (optionsScreen.isVisible()) { // Return back to menu screen
          if (optionsScreen.optionsChanged()) { // Save only if options were changed
            ConfDataSave();
            optionsScreen.setEnabled(false);
          } else { // Options were unchanged so just go back to menu screen
            optionsScreen.setVisible(false);
            if (functionPressed)
              showGameScreen();
            else {
              menuScreen.setVisible(true);
              playMenuSound();
            }
            functionPressed = false;
          }
        } else if (highscoreScreen.isVisible()) { // Return back to menu screen
          highscoreScreen.setVisible(false);
          if (functionPressed)
            showGameScreen();
          else
            menuScreen.setVisible(true);
          functionPressed = false;
        } else if (accountScreen.isVisible()) { // Return back to menu screen
          accountScreen.setVisible(false);
          menuScreen.setVisible(true);
        } else if (gameScreen.isVisible()) { // Return back to menu screen
          stopAllSoundsExcept(menuSound);
          menuScreen.setVisible(true);
          background.setBackground(3);
          gameScreen.setVisible(false);
          playMenuSound();
        } else { // Menu screen is returned back to game screen
          menuSound.stop();
          menuScreen.setVisible(false);
          showGameScreen();
        }
        break;
      case 101: // Exit button has been pressed
        windowClosing(null);
        break;
      case 102: // Login button has been pressed
        loginScreen.setEnabled(false);
        if (isAllowedUsername(loginScreen.getUsername())) {
          loginSound.stop();
          connect();
        } else {
          messageBox.show("Unable to login while account name is missing or " +
            "contains invalid characters. Allowed characters for an account " +
            "name are [a..z], [A..Z], [0..9]..", "LOGIN_ERROR");
          gfx.requestFocus(messageBox.getFocusTarget());
        }
        break;
      case 103: // Logout button has been pressed
        logoutPressed = true;
        if (deathScreen.isVisible()) {
          deathSound.stop();
          deathScreen.setEnabled(false);
          resetSingletons();
          SesLogout();
        } else if (kingScreen.isVisible()) {
          if (Singletons.player != null) {
            heroSound.stop();
            kingScreen.setEnabled(false);
            HeroSave(false);
          }
        } else if (menuScreen.isVisible()) {
          if (Singletons.player != null) {
            menuSound.stop();
            menuScreen.setEnabled(false);
            HeroSave(false);
          }
        } else
          SesLogout();
        break;
      case 104: // Account button has been pressed
        menuScreen.setVisible(false);
        accountScreen.setVisible(true);
        break;
      case 105: // Options button has been pressed
        if (gameScreen.isVisible()) {
          functionPressed = true;
          optionsScreen.setVisible(true);
          background.setBackground(3);
          gameScreen.setVisible(false);
          stopAllSounds();
        } else {
          menuScreen.setVisible(false);
          optionsScreen.setVisible(true);
          menuSound.stop();
        }
        break;
      case 106: // Credits button has been pressed
        if (creditsScreen.isVisible()) {
          creditsSound.stop();
          creditsScreen.setVisible(false);
          loginScreen.setVisible(true);
          playLoginSound();
        } else {
          loginSound.stop();
          loginScreen.setVisible(false);
          creditsScreen.setVisible(true);
          playCreditsSound();
        }
        break;
      case 107: // Retire button has been pressed
        menuScreen.setVisible(false);
        retireScreen.setVisible(true);
        break;
      case 108: // Heritage button has been pressed
        if (gameScreen.isVisible()) {
          functionPressed = true;
          heritageScreen.setVisible(true);
          background.setBackground(3);
          gameScreen.setVisible(false);
          stopAllSounds();
        } else {
          menuScreen.setVisible(false);
          heritageScreen.setVisible(true);
        }
        break;
      case 109: // Challenge button has been pressed
        if (gameScreen.isVisible()) {
          functionPressed = true;
          challengeScreen.setVisible(true);
          background.setBackground(3);
          gameScreen.setVisible(false);
          stopAllSounds();
        } else {
          menuScreen.setVisible(false);
          challengeScreen.setVisible(true);
        }
        break;
      case 110: // Create button has been pressed
        heroScreen.setEnabled(false);
        if (isAllowedHeroname(heroScreen.getHeroName()))
          HeroCreate();
        else {
          messageBox.show("A name must start with a capital letter and may " +
            "contain a hyphen or a single quote which must be followed by a " +
            "capital letter. Examples: Conan, Jean-Claude, O'Brien", "HERO_CREATE_ERROR");
          gfx.requestFocus(messageBox.getFocusTarget());
        }
        break;
      case 111: // Delete button has been pressed
        deathScreen.setEnabled(false);
        kingScreen.setEnabled(false);
        HeroDelete();
        break;
      case 112: // Save button has been pressed
        HeroSave(true);
        break;
      case 113: // Load button has been pressed
        HeroLoad();
        break;
      case 114: // Retire button has been pressed
        playActionSound = false;
        Singletons.player.getEffects().removeEffect(Singletons.player.getEffects().findEffect(4));
        Singletons.player.adjustHealth(-Singletons.player.getHealth(), null);
        Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) +
          " died of old age several years after retiring from adventuring.");
        stopAllSoundsExcept(deathSound);
        if (Singletons.player != null) {
          gameScreen.setEnabled(false);
          HeroSave(false);
        }
        retireScreen.setVisible(false);
        break;
      case 115: // Continue button has been pressed
        if (deathScreen.isVisible()) {
          deathSound.stop();
          playHeroSound();
          background.setBackground(1);
          deathScreen.setVisible(false);
          heroScreen.setVisibleAfterDeathScreen();
        }
        break;
      case 116: // Highscore button has been pressed
        if (gameScreen.isVisible()) {
          functionPressed = true;
          highscoreScreen.setVisible(true);
          background.setBackground(3);
          gameScreen.setVisible(false);
          stopAllSounds();
          if (System.currentTimeMillis() - highscoreScreen.getUpdateTime() > 10000)
            HighscoreList();
        } else {
          menuScreen.setVisible(false);
          highscoreScreen.setVisible(true);
          if (System.currentTimeMillis() - highscoreScreen.getUpdateTime() > 10000)
            HighscoreList();
        }
        break;
      case 117: // Map editor has been accessed
        if (gameScreen.isVisible())
          gameScreen.enterEditor(false);
        break;
      case 118: // Map editor has been exited
        if (gameScreen.isVisible())
          gameScreen.exitEditor();
        break;
      case 119: // Broadcast button has been pressed
        String message = Singletons.console.getText();
        if (message != null && message.length() > 0) {
          Singletons.console.setText(null);
          Singletons.console.hide();
          Broadcast(message);
        }
        break;
      case 120:
        if (changePasswordScreen.isVisible()) {
          changePasswordScreen.setEnabled(false);
          UserChangePass();
        } else { // Access the change password screen
          accountScreen.setVisible(false);
          changePasswordScreen.setVisible(true);
        }
        break;
      case 121:
        if (registerAccountScreen.isVisible()) {
          registerAccountScreen.setEnabled(false);
          UserRegister();
        } else { // Access the register account screen
          accountScreen.setVisible(false);
          registerAccountScreen.setVisible(true);
        }
        break;
      case 122:
        if (deleteAccountScreen.isVisible()) {
          deleteAccountScreen.setEnabled(false);
          UserDelete();
        } else { // Access the delete account screen
          accountScreen.setVisible(false);
          deleteAccountScreen.setVisible(true);
        }
        break;
      case 130: // Decline terms button has been pressed
        termsScreen.setEnabled(false);
        logoutPressed = true;
        SesLogout();
        break;
      case 131: // Approve terms button has been pressed
        termsScreen.setEnabled(false);
        Singletons.keyConfig.setTermsOfUse(TERMS_OF_USE);
        ConfDataSave();
        FileManager.writeFile("license.txt", termsScreen.getTermsOfUse());
        HeroLoad();
        break;
      case 132:
        if (!offline) {
          cheaterDetected = true;
          HeroDelete();
        }
        break;
      case 133:
        if (!offline) {
          cheaterDetected = true;
          UserDelete();
        }
        break;
      case 140: // Request a test map from the server
        if (!offline)
          MapDataLoad(null);
        break;
      case 200:
        Singletons.player.setInTown(true);
        stopAllSoundsExcept(loginSound);
        background.setBackground(5);
        playLoginSound();
        break;
      case 201:
        playActionSound = true;
        playActionSound();
        break;
      case 202:
        playActionSound = false;
        if (actionSound.isPlaying())
          actionSound.stop();
        break;
      case 210:
        Singletons.player.setInTown(false);
        loginSound.stop();
        background.setBackground(-1);
        playGameSound();
        break;
      case 333: // Save the client settings
        ConfDataSave();
        break;
      case 444: // Save the client settings
        ConfDataSave();
        break;
      case 555:
      case 556: // 556 forces the save regardless of the previous save time
        long systemtime = System.currentTimeMillis();
        if (systemtime > tempDataSaveTime + 5000 || buttonID == 556) {
          tempDataSaveTime = systemtime;
          TempDataSave();
        } else
          Debugger.println("Skipping save at this time.", 2);
        break;
      case 666: // Reload the current hero
        playActionSound = false;
        if (Singletons.player != null) {
          gameScreen.setEnabled(false);
          stopAllSoundsExcept(deathSound);
          HeroLoad();
        }
        break;
      case 999:
        playActionSound = false;
        if (Singletons.player.isGameOver()) { // Show king screen
          kingScreen.setVisible(true);
          if (Singletons.player.isFemale())
            background.setBackground(7);
          else
            background.setBackground(6);
          gameScreen.setVisible(false);
          HeroSave(false);
        } else { // Save the hero and play the hero sound
          HeroSave(true);
          stopAllSoundsExcept(heroSound);
          playHeroSound();
        }
        break;
    }
  }

  /**
   * Gives specified animation the ability to control all key and mouse events.
   * This can be useful for instance in a situation where animation requires
   * user to type in something and this must be done even if the mouse cursor
   * is moved out of the animation boundaries.
   * @param animation animation to which focus requesting is given
   */
  public void requestFocus(Animation animation) {
    gfx.requestFocus(animation);
  }

  /**
   * Forces the rendering to forward all key and mouse events to specified
   * animation. This can be useful for instance in a situation where sub-
   * animation must be accessed while its parent has had focus requesting.
   * @param animation animation to which the focus is forwarded to
   */
  public void forwardFocusTo(Animation animation) {
    gfx.forwardFocusTo(animation);
  }

  /**
   * Tells if the client is working in offline mode.
   * @return true if client is working in offline mode, otherwise false
   */
  public boolean isOffline() {
    return offline;
  }

  /**
   * Handles all of the socket events by calling corresponding handle methods.
   * @param sevent socket event to be handled
   */
  public void handleSocketEvent(SocketEvent sevent) {
    switch (sevent.getID()) {
      case 3: // Connection attempt failed
        messageBox.show("Unable to connect to the server.", "LOGIN_ERROR");
        gfx.requestFocus(messageBox.getFocusTarget());
        if (dispatcher != null) {
          dispatcher.interrupt();
          dispatcher = null;
        }
        socket = null;
        break;
      case 8: // Connection has been established
        socket.sendMessage("sesinit");
        break;
      case 9: // Connection has been lost or forced
        if (cheaterDetected)
          System.exit(0);
        background.setBackground(0);
        termsScreen.setVisible(false);
        heroScreen.setVisible(false);
        gameScreen.setVisible(false);
        kingScreen.setVisible(false);
        menuScreen.setVisible(false);
        deathScreen.setVisible(false);
        highscoreScreen.setVisible(false);
        heritageScreen.setVisible(false);
        challengeScreen.setVisible(false);
        optionsScreen.setVisible(false);
        retireScreen.setVisible(false);
        accountScreen.setVisible(false);
        changePasswordScreen.setVisible(false);
        registerAccountScreen.setVisible(false);
        deleteAccountScreen.setVisible(false);
        playActionSound = false;
        stopAllSoundsExcept(loginSound);
        if (!logoutPressed && !messageBox.isVisible()) {
          messageBox.show("Disconnected by the server.", "LOGIN_ERROR");
          gfx.requestFocus(messageBox.getFocusTarget());
          resetSingletons();
        }
        if (pingTimer != null) {
          pingTimer.stop();
          pingTimer = null;
        }
        if (dispatcher != null) {
          dispatcher.interrupt();
          dispatcher = null;
        }
        socket = null;
        if (!messageBox.isVisible()) {
          logoutPressed = false;
          loginScreen.setVisible(true);
          if (!windowClosing)
            playLoginSound();
        }
        break;
      case 11: // New data has been received
        dataRcvdTime = System.currentTimeMillis();
        try {
          XMLTree tree = new XMLTree(sevent.getData());
          String idString = tree.getRoot().getAttribute("id");
          if (idString.compareTo("ping") == 0)
            handlePingEvent(tree);
          else if (idString.compareTo("sesinit") == 0)
            handleSesInitEvent(tree);
          else if (idString.compareTo("sesexit") == 0)
            handleSesExitEvent(tree);
          else if (idString.compareTo("seslogin") == 0)
            handleSesLoginEvent(tree);
          else if (idString.compareTo("seslogout") == 0)
            handleSesLogoutEvent(tree);
          else if (idString.compareTo("usercreate") == 0)
            handleUserCreateEvent(tree);
          else if (idString.compareTo("userchangepass") == 0)
            handleUserChangePassEvent(tree);
          else if (idString.compareTo("userregister") == 0)
            handleUserRegisterEvent(tree);
          else if (idString.compareTo("userdelete") == 0)
            handleUserDeleteEvent(tree);
          else if (idString.compareTo("confdatasave") == 0)
            handleConfDataSaveEvent(tree);
          else if (idString.compareTo("confdataload") == 0)
            handleConfDataLoadEvent(tree);
          else if (idString.compareTo("herocreate") == 0)
            handleHeroCreateEvent(tree);
          else if (idString.compareTo("herodelete") == 0)
            handleHeroDeleteEvent(tree);
          else if (idString.compareTo("herosave") == 0)
            handleHeroSaveEvent(tree);
          else if (idString.compareTo("heroload") == 0)
            handleHeroLoadEvent(tree);
          else if (idString.compareTo("herocrown") == 0)
            handleHeroCrownEvent(tree);
          else if (idString.compareTo("tempdatasave") == 0)
            handleTempDataSaveEvent(tree);
          else if (idString.compareTo("mapdatasave") == 0)
            handleMapDataSaveEvent(tree);
          else if (idString.compareTo("mapdataload") == 0)
            handleMapDataLoadEvent(tree);
          else if (idString.compareTo("highscorelist") == 0)
            handleHighscoreListEvent(tree);
          else if (idString.compareTo("broadcast") == 0)
            handleBroadcastEvent(tree);
        } catch (Exception e) {
          e.printStackTrace();
          disconnect();
        }
        break;
    }
  }

  /**
   * Handles timer events and sends a ping request to the server on each tick
   * of the ping timer. Timeout value for the ping is 60 seconds, meaning that
   * if no data is received within that time, the connection is disconnected.
   * @param tevent timer event to be handled
   */
  public void handleTimerEvent(TimerEvent tevent) {
    if (tevent.getSource() == pingTimer) { // Ping timer
      switch (tevent.getID()) {
        case 3: // A ping is sent if necessary
          if (socket != null) { // Socket has not been disconnected
            pingSendTime = System.currentTimeMillis();
            if (pingSendTime - dataRcvdTime > 60000)
              disconnect();
            else
              socket.sendMessage("ping");
          }
          break;
      }
    }
  }

  /**
   * Checks if the username is valid.
   * @param username username to be checked
   * @return true if username is allowed, otherwise false
   */
  public boolean isAllowedUsername(String username) {
    if (username != null) {
      int nameLength = username.length();
      if (nameLength == 0)
        return false;
      for (int nameIndex = 0; nameIndex < nameLength; nameIndex++) {
        char letter = username.charAt(nameIndex);
        if ((letter < 'a' || letter > 'z') && (letter < 'A' || letter > 'Z') &&
          (letter < '0' || letter > '9'))
          return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Checks if the hero name is valid. First letter of a name must be
   * capital, a single special letter such as hyphen or apostrophe is allowed
   * in names if it is followed by a capital letter.
   * @param herolabel hero name to be checked
   * @return true if hero name is allowed, otherwise false
   */
  public boolean isAllowedHeroname(String herolabel) {
    boolean hyphenAllowed = true;
    boolean firstLetter = true;
    if (herolabel != null && herolabel.length() > 0) {
      for (int nameIndex = 0; nameIndex < herolabel.length(); nameIndex++) {
        char letter = herolabel.charAt(nameIndex);
        if (firstLetter && letter >= 'A' && letter <= 'Z')
          firstLetter = false;
        else if (!firstLetter && letter >= 'a' && letter <= 'z');
        else if (hyphenAllowed && (letter == '-' || letter == '\'')) {
          firstLetter = true;
          hyphenAllowed = false;
        } else {
          return false;
        }
      }
      // A trailing hyphen or quote is not followed by a capital letter
      return !firstLetter;
    }
    return false;
  }

  /**
   * Initialises a network connection with specified settings.
   */
  public void connect() {
    String host = loginScreen.getHost();
    int port = loginScreen.getPort();
    offline = (host == null);
    if (offline) {
      dispatcher = new EventDispatcher();
      dispatcher.addEvent(new SocketEvent(
        11, null, this,
        "<msg id=\"sesinit\"/>", null, -1));
    } else {
      if (socket == null) {
        dispatcher = new EventDispatcher();
        // The ping timer requires a dispatcher and this class as the listener
        pingTimer = new Timer(dispatcher, this, 15000);
        pingTimer.start(-1);
        socket = new ClientSocket(dispatcher, this);
        socket.connect(host, port);
      }
    }
  }

  /**
   * Closes a network connection or in offline mode generates a disconnect
   * event.
   */
  public void disconnect() {
    if (offline && dispatcher != null) {
      dispatcher.addEvent(new SocketEvent(
        9, null, this, null, null, -1));
    } else {
      if (socket != null) {
        socket.disconnect();
        socket = null;
      }
    }
  }

  /**
   * Handles the pong response by calculating data transfer round trip time.
   * @param tree XML tree containing the response data
   */
  public void handlePingEvent(XMLTree tree) {
    long ms = System.currentTimeMillis() - pingSendTime;
    Debugger.println("Ping RTT: " + ms + "ms", 2);
  }

  /**
   * Handles the session initialisation response.
   * @param tree XML tree containing the response data
   */
  public void handleSesInitEvent(XMLTree tree) {
    if (loginScreen.newAccountBoxChecked()) { // User is creating a new account
      Singletons.keyConfig = new KeyConfig();
      UserCreate();
    } else // User is logging in with existing account
      SesLogin(tree.getRoot().getAttribute("sesid"));
  }

  /**
   * Handles the session exit response (forced exit due to another session).
   * @param tree XML tree containing the response data
   */
  public void handleSesExitEvent(XMLTree tree) {
    if (Singletons.player != null) {
      sessionExiting = true;
      HeroSave(false);
    } else {
      messageBox.show("Disconnected by the server due to another session.", "LOGIN_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
      SesLogout();
    }
  }

  /**
   * Sends the session login command to the server using the data from login
   * screen.
   * @param sesid session identification string for verification of the user
   */
  public void SesLogin(String sesid) {
    if (!terminating) {
      if (offline) {
        String username = loginScreen.getUsername();
        String passwordHash = SecureHash.createHash(loginScreen.getPassword());
        if (username == null || passwordHash == null)
          return;
        String userdata = FileManager.readFile("users/" + username + ".userdata");
        if (userdata != null) {
          if (passwordHash.compareTo(new XMLTree(userdata).getRoot().getAttribute("password")) == 0) {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"seslogin\"/>", null, -1));
          } else {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"seslogin\" error=\"User verification failed due to a " +
              "wrong password.\"/>", null, -1));
            dispatcher.addEvent(new SocketEvent(
              9, null, this, null, null, -1));
          }
        } else {
          dispatcher.addEvent(new SocketEvent(
            11, null, this,
            "<msg id=\"seslogin\" error=\"User verification failed due to an " +
            "invalid user id.\"/>", null, -1));
          dispatcher.addEvent(new SocketEvent(
            9, null, this, null, null, -1));
        }
      } else {
        String[][] params = new String[3][2];
        params[0][0] = "username";
        params[0][1] = loginScreen.getUsername();
        params[1][0] = "password";
        params[1][1] = SecureHash.createHash(
          SecureHash.createHash(loginScreen.getPassword()), sesid);
        params[2][0] = "version";
        params[2][1] = VERSION;
        socket.sendMessage("seslogin", params);
      }
    }
  }

  /**
   * Handles the seslogin response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleSesLoginEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "LOGIN_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else {
      suckerEnabled = tree.getRoot().getBooleanAttribute("sucker");
      if (!loginScreen.isLicensed())
        loginScreen.setLicenseData(tree);
      ConfDataLoad();
    }
  }

  /**
   * Sends the session logout command to the server.
   */
  public void SesLogout() {
    if (!terminating) {
      if (offline) {
        dispatcher.addEvent(new SocketEvent(
          11, null, this,
          "<msg id=\"seslogout\"/>", null, -1));
      } else
        socket.sendMessage("seslogout");
    }
  }

  /**
   * Handles the seslogout response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleSesLogoutEvent(XMLTree tree) {
    if (offline)
      dispatcher.addEvent(new SocketEvent(9, null, this, null, null, -1));
    else
      socket.disconnect();
  }

  /**
   * Sends a request to create a new account using the data from login screen.
   */
  public void UserCreate() {
    if (!terminating) {
      if (offline) {
        String username = loginScreen.getUsername();
        String passwordHash = SecureHash.createHash(loginScreen.getPassword());
        if (username == null || passwordHash == null)
          return;
        if (!FileManager.fileExists("users/" + username + ".userdata")) {
          if (FileManager.writeFile("users/" + username + ".userdata",
            "<user username=\"" + username + "\" password=\"" + passwordHash + "\"/>\n")) {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"usercreate\"/>", null, -1));
          } else {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"usercreate\" error=\"User creation failed due to a " +
              "file system error.\"/>", null, -1));
            dispatcher.addEvent(new SocketEvent(
              9, null, this, null, null, -1));
          }
        } else {
          dispatcher.addEvent(new SocketEvent(
            11, null, this,
            "<msg id=\"usercreate\" error=\"User creation failed due to an " +
            "existing user.\"/>", null, -1));
          dispatcher.addEvent(new SocketEvent(
            9, null, this, null, null, -1));
        }
      } else {
        String[][] params = new String[3][2];
        params[0][0] = "username";
        params[0][1] = loginScreen.getUsername();
        params[1][0] = "password";
        params[1][1] = SecureHash.createHash(loginScreen.getPassword());
        params[2][0] = "version";
        params[2][1] = VERSION;
        socket.sendMessage("usercreate", params);
      }
    }
  }

  /**
   * Handles the usercreate response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleUserCreateEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "LOGIN_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else
      SesLogin(tree.getRoot().getAttribute("sesid"));
  }

  /**
   * Sends the new password to the server to change current user's
   * password.
   */
  public void UserChangePass() {
    if (!terminating) {
      if (offline) {
        String username = loginScreen.getUsername();
        String passwordHash = SecureHash.createHash(changePasswordScreen.getPassword());
        if (FileManager.writeFile("users/" + username + ".userdata",
          "<user username=\"" + username + "\" password=\"" + passwordHash + "\"/>\n")) {
          dispatcher.addEvent(new SocketEvent(
            11, null, this,
            "<msg id=\"userchangepass\"/>", null, -1));
        } else {
          dispatcher.addEvent(new SocketEvent(
            11, null, this,
            "<msg id=\"userchangepass\" error=\"Password change failed due " +
            "to a file system error.\"/>", null, -1));
        }
      } else {
        String password = changePasswordScreen.getPassword();
        if (password != null) {
          String[][] params = new String[1][2];
          params[0][0] = "password";
          params[0][1] = SecureHash.createHash(password);
          socket.sendMessage("userchangepass", params);
        }
      }
    }
  }

  /**
   * Handles the userchangepass response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleUserChangePassEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "PASSWORD_CHANGED");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else {
      messageBox.show("Password changed successfully.", "PASSWORD_CHANGED");
      gfx.requestFocus(messageBox.getFocusTarget());
    }
  }

  /**
   * Sends the email address and serial number to the server for registration.
   */
  public void UserRegister() {
    if (!terminating) {
      if (offline) {
        dispatcher.addEvent(new SocketEvent(
          11, null, this,
          "<msg id=\"userregister\" error=\"User registration is not enabled" +
          " in offline mode.\"/>", null, -1));
      } else {
        String email = registerAccountScreen.getEmail();
        String serial = registerAccountScreen.getSerial();
        if (email != null && serial != null) {
          String[][] params = new String[2][2];
          params[0][0] = "email";
          params[0][1] = email;
          params[1][0] = "serial";
          params[1][1] = serial;
          socket.sendMessage("userregister", params);
        }
      }
    }
  }

  /**
   * Handles the userregister response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleUserRegisterEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "USER_REG_FAILED");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else {
      if (Singletons.keyConfig.getHeritage(256))
        Singletons.keyConfig.setHeritages(256);
      else
        Singletons.keyConfig.setHeritages(0);
      if (Singletons.keyConfig.getChallenge(256))
        Singletons.keyConfig.setChallenges(256);
      else
        Singletons.keyConfig.setChallenges(0);
      Singletons.player.adjustHealth(-Singletons.player.getHealth(), null);
      Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) +
        " died of excitement caused by registering the game.");
      // Save client settings
      ConfDataSave();
      messageBox.show("Account registered successfully.\n\nPlease login to finish registration.", "USER_REGISTERED");
      gfx.requestFocus(messageBox.getFocusTarget());
    }
  }

  /**
   * Sends the username of current account to the server for removal.
   */
  public void UserDelete() {
    if (!terminating) {
      if (offline) {
        String username = loginScreen.getUsername();
        if (username == null)
          return;
        if (FileManager.fileExists("users/" + username + ".userdata")) {
          FileManager.deleteFile("users/" + username + ".confdata");
          FileManager.deleteFile("users/" + username + ".herodata");
          if (FileManager.deleteFile("users/" + username + ".userdata")) {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"userdelete\"/>", null, -1));
          } else {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"userdelete\" error=\"User deletion failed due to a " +
              "file system error.\"/>", null, -1));
          }
        } else if (!cheaterDetected) {
          dispatcher.addEvent(new SocketEvent(
            11, null, this,
            "<msg id=\"userdelete\" error=\"User deletion failed due to " +
            "missing user data.\"/>", null, -1));
        }
      } else if (cheaterDetected) { // Detected a cheater so mark as terminating
        terminating = true;
        String[][] params = new String[1][2];
        params[0][0] = "cheater";
        params[0][1] = "true";
        socket.sendMessage("userdelete", params);
      } else // Regular userdelete request is being sent
        socket.sendMessage("userdelete");
    }
  }

  /**
   * Handles the userdelete response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleUserDeleteEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "USER_DELETED");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else if (cheaterDetected) {
      if (offline) {
        messageBox.show("Thank you for trying to cheat using memory mapping " +
          "tools. Your account is now deleted. Have a good day.", "USER_DELETED");
      } else {
        messageBox.show("Thank you for trying to cheat using memory mapping " +
          "tools. Your account is now deleted and your IP-address logged for " +
          "further analysis. Have a good day.", "USER_DELETED");
      }
      gfx.requestFocus(messageBox.getFocusTarget());
    } else if (!cheaterDetected) {
      messageBox.show("Account deleted successfully.", "USER_DELETED");
      gfx.requestFocus(messageBox.getFocusTarget());
    }
  }

  /**
   * Sends the client settings to the server.
   */
  public void ConfDataSave() {
    ConfDataSave(null, (-1), false);
  }

  /**
   * Sends the client settings to the server with hero name.
   * @param name hero name
   * @param score hero score
   * @param female female status of hero
   */
  public void ConfDataSave(String name, int score, boolean female) {
    if (!terminating) {
      if (offline) {
        String username = loginScreen.getUsername();
        if (username != null) {
          if (Singletons.writeData("users/" + username + ".confdata", Singletons.keyConfig.toXMLTree())) {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"confdatasave\"/>", null, -1));
          } else {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"confdatasave\" error=\"User data save failed due to " +
              "a file system error.\"/>", null, -1));
          }
        }
      } else {
        if (name != null) {
          String[][] params = new String[4][2];
          params[0][0] = "name";
          params[0][1] = name;
          params[1][0] = "value";
          params[1][1] = score + "";
          params[2][0] = "female";
          params[2][1] = female + "";
          params[3][0] = "level20";
          params[3][1] = (Experience.MAX_LEVEL == 20) + "";
          XMLTree tree = Singletons.keyConfig.toXMLTree();
          if (Singletons.createChecksum(tree))
            socket.sendMessage("confdatasave", params, tree.toString());
        } else {
          XMLTree tree = Singletons.keyConfig.toXMLTree();
          if (Singletons.createChecksum(tree))
            socket.sendMessage("confdatasave", (String[][])null, tree.toString());
        }
      }
    }
  }

  /**
   * Handles the confdatasave response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleConfDataSaveEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "LOGIN_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else {
      if (optionsScreen.isVisible()) { // Return back to menu once more
        optionsScreen.setVisible(false);
        if (functionPressed)
          showGameScreen();
        else {
          menuScreen.setVisible(true);
          playMenuSound();
        }
        functionPressed = false;
      }
    }
  }

  /**
   * Sends a request for client settings to be received from the server.
   */
  public void ConfDataLoad() {
    if (!terminating) {
      if (offline) {
        String username = loginScreen.getUsername();
        if (username != null) {
          String data = FileManager.readFile("users/" + username + ".confdata");
          if (data != null) {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"confdataload\">" + data + "</msg>", null, -1));
          } else {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"confdataload\" error=\"Requested data file was not " +
              "found.\"/>", null, -1));
          }
        }
      } else
        socket.sendMessage("confdataload");
    }
  }

  /**
   * Handles the confdataload response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleConfDataLoadEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") == null) { // No error, proceed
      if (Singletons.verifyChecksum(new XMLTree(tree.getRoot().getChild()))) {
        if (tree.getRoot().getChild() != null)
          Singletons.keyConfig = new KeyConfig(tree.getRoot().getChild());
        else // No data, force save to create configuration with default settings
          ConfDataSave();
      } else // Invalid checksum, save configuration with current settings
        ConfDataSave();
    } else // Error received, save configuration with current settings
      ConfDataSave();
    String termsOfUse = Singletons.keyConfig.getTermsOfUse();
    if (termsOfUse == null || termsOfUse.compareTo(TERMS_OF_USE) != 0) {
      // Force the user to accept/decline the terms of use
      loginScreen.setVisible(false);
      termsScreen.setVisible(true);
    } else
      HeroLoad();
  }

  /**
   * Sends the created hero to the server.
   */
  public void HeroCreate() {
    if (!terminating) {
      if (offline) {
        String username = loginScreen.getUsername();
        if (username == null)
          return;
        if (!FileManager.fileExists("users/" + username + ".herodata")) {
          Player herodata = heroScreen.getPlayer();
          if (herodata != null) {
            if (Singletons.writeData("users/" + username + ".herodata", herodata.toXMLTree())) {
              dispatcher.addEvent(new SocketEvent(
                11, null, this,
                "<msg id=\"herocreate\"/>", null, -1));
            } else {
              dispatcher.addEvent(new SocketEvent(
                11, null, this,
                "<msg id=\"herocreate\" error=\"Hero creation failed due to a " +
                "file system error.\"/>", null, -1));
            }
          } else {
            cheaterDetected = true;
            UserDelete();
          }
        } else {
          dispatcher.addEvent(new SocketEvent(
            11, null, this,
            "<msg id=\"herocreate\" error=\"Hero creation failed due to an " +
            "existing hero.\"/>", null, -1));
        }
      } else {
        if (heroScreen.getPlayer() != null) {
          XMLTree tree = heroScreen.getPlayer().toXMLTree();
          if (Singletons.createChecksum(tree))
            socket.sendMessage("herocreate", (String[][]) null, tree.toString());
        } else {
          cheaterDetected = true;
          UserDelete();
        }
      }
    }
  }

  /**
   * Handles the herocreate response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleHeroCreateEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "HERO_CREATE_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else {
      heroSound.stop();
      heroScreen.setVisible(false);
      HeroLoad(); // Send hero load request directly to the server
    }
  }

  /**
   * Sends a delete hero request to the server.
   */
  public void HeroDelete() {
    if (!terminating) {
      if (offline) {
        String username = loginScreen.getUsername();
        if (username == null)
          return;
        if (FileManager.fileExists("users/" + username + ".herodata")) {
          if (FileManager.deleteFile("users/" + username + ".herodata")) {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"herodelete\"/>", null, -1));
          } else {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"herodelete\" error=\"Hero deletion failed due to " +
              "a file system error.\"/>", null, -1));
          }
        } else {
          dispatcher.addEvent(new SocketEvent(
            11, null, this,
            "<msg id=\"herodelete\" error=\"Hero deletion failed due to " +
            "missing user data.\"/>", null, -1));
        }
      } else {
        if (cheaterDetected) { // Detected a cheater so mark as terminating
          terminating = true;
          String[][] params = new String[1][2];
          params[0][0] = "cheater";
          params[0][1] = "true";
          socket.sendMessage("herodelete", params);
        } else // Regular herodelete request is being sent
          socket.sendMessage("herodelete");
      }
    }
  }

  /**
   * Handles the herodelete response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleHeroDeleteEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "HERO_DELETE_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else {
      Player player = Singletons.player;
      if (deathScreen.isVisible()) {
        String pronoun = "he";
        if (player.isFemale())
          pronoun = "she";
        messageBox.show(player.getUnmodifiedName() + " is now properly buried " +
          "at the shrine of the forgotten heroes and " + pronoun + " should not haunt us anymore.",
          "HERO_DELETED");
        gfx.requestFocus(messageBox.getFocusTarget());
        resetSingletons();
        // If hero was within top highscore positions, send his/her name to the server
        if (Singletons.keyConfig.addHighscore(player.getUnmodifiedName(),
          deathScreen.getScore(), player.isFemale()))
          ConfDataSave(player.getUnmodifiedName(), deathScreen.getScore(), player.isFemale());
      } else if (kingScreen.isVisible()) { // Game over
        resetSingletons();
        // A crowned hero gets the highest score
        if (Singletons.keyConfig.addHighscore(player.getUnmodifiedName(),
          1000000000, player.isFemale()))
          ConfDataSave(player.getUnmodifiedName(), 1000000000, player.isFemale());
        background.setBackground(1);
        kingScreen.setVisible(false);
        heroScreen.setVisibleAfterDeathScreen();
      }
    }
  }

  /**
   * Sends data of current hero to the server.
   * @param ignoreAck ignore the server response
   */
  public void HeroSave(boolean ignoreAck) {
    if (!terminating) {
      XMLTree tree = Singletons.player.toXMLTree();
      if (!cheaterDetected) {
        if (offline) {
          String username = loginScreen.getUsername();
          if (username == null)
            return;
          if (FileManager.fileExists("users/" + username + ".herodata")) {
            if (Singletons.writeData("users/" + username + ".herodata", tree)) {
              if (!ignoreAck) {
                dispatcher.addEvent(new SocketEvent(
                  11, null, this,
                  "<msg id=\"herosave\"/>", null, -1));
              }
            } else {
              dispatcher.addEvent(new SocketEvent(
                11, null, this,
                "<msg id=\"herosave\" error=\"Hero saving failed due to a " +
                "file system error.\"/>", null, -1));
            }
          } else {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"herosave\" error=\"Hero saving failed due to " +
              "missing hero data.\"/>", null, -1));
          }
        } else {
          if (Singletons.createChecksum(tree)) {
            String[][] params = new String[1][2];
            params[0][0] = "ignoreack";
            params[0][1] = ignoreAck + "";
            socket.sendMessage("herosave", params, tree.toString());
          }
        }
      }
    }
  }

  /**
   * Handles the herosave response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleHeroSaveEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "HERO_SAVE_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else if (windowClosing) {
      resetSingletons();
      windowClosing = false;
      windowClosing(null);
    } else if (logoutPressed) {
      resetSingletons();
      SesLogout();
    } else if (sessionExiting) {
      resetSingletons();
      sessionExiting = false;
      messageBox.show("Disconnected by the server due to another session.", "LOGIN_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
      SesLogout();
    } else if (Singletons.player != null && Singletons.player.isGameOver()) {
      HeroCrown();
    } else
      HeroLoad();
  }

  /**
   * Sends a request for continuing and loading of current hero.
   */
  public void HeroLoad() {
    if (!terminating) {
      if (offline) {
        try { // A short delay before loading
          Thread.sleep(100);
        } catch (Exception e) {}
        String username = loginScreen.getUsername();
        if (username == null)
          return;
        if (FileManager.fileExists("users/" + username + ".herodata")) {
          XMLTree herodata = Singletons.readData("users/" + username + ".herodata");
          if (herodata != null)
          {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"heroload\">" + herodata.toString() + "</msg>", null, -1));
          } else {
            dispatcher.addEvent(new SocketEvent(
              11, null, this,
              "<msg id=\"heroload\" error=\"Hero loading failed due to a " +
              "file system error.\"/>", null, -1));
          }
        } else {
          dispatcher.addEvent(new SocketEvent(
            11, null, this,
            "<msg id=\"heroload\"><hero/></msg>", null, -1));
        }
      } else
        socket.sendMessage("heroload");
    }
  }

  /**
   * Handles the heroload response from the server. If no player name has been
   * set for the player this method will just open up the hero screen without
   * having it loaded.
   * @param tree XML tree containing the response data
   */
  public void handleHeroLoadEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "HERO_LOAD_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else if (tree.getRoot().getChild() != null) {
      loginScreen.setVisible(false);
      termsScreen.setVisible(false);
      XMLNode heroNode = tree.getRoot().getChild();
      // Name of a new king or queen to be announced by the town crier
      String playKing = heroNode.removeAttribute("king");
      String playQueen = heroNode.removeAttribute("queen");
      boolean wasTempLoaded = false;
      if (heroNode.getAttribute("tempdata") != null) {
        heroNode.removeAttribute("tempdata");
        if (heroNode.getAttribute("id") != null) {
          try {
            String tempFile = "temp/" + heroNode.getAttribute("id") + ".xml";
            XMLTree tempTree = new XMLTree(FileManager.readFile(tempFile));
            if (Singletons.verifyChecksum(tempTree))
              heroNode = tempTree.getRoot();
            wasTempLoaded = true;
          } catch (Exception e) {
            Debugger.println("Unable to load temp data.", 3);
          }
        }
      }
      if (heroNode.getAttribute("name") != null) {
        int health = 0;
        if (heroNode.getAttribute("health") != null)
          health = heroNode.getIntAttribute("health");
        if (heroNode.getIntAttribute("experience") > 450 && Experience.MAX_LEVEL == 10) {
          messageBox.show("Your character level is above 10 and requires a " +
            "registered version. If you already have a registered version, " +
            "please login to Epixx.org's server to get a new license file.", "HERO_LOAD_ERROR");
          gfx.requestFocus(messageBox.getFocusTarget());
          return;
        }
        Singletons.player = new Player(heroNode);
        if (Singletons.king == null) {
          Singletons.king = new King();
          Singletons.king.setDialogue(new Dialogue("data/dialogues/finalPhase1.xml"));
        }
        if (!Singletons.verifyChecksum(new XMLTree(heroNode))) { // Invalid checksum marks a cheater
          Singletons.player.setName("Evil Cheater");
          Singletons.player.adjustHealth(-Singletons.player.getHealth(), null);
          Singletons.player.setCauseOfDeath(Singletons.getPronounString(0, true) +
            " died of severe anxiety caused by trying to cheat the game.");
        }
        if (health <= 0) {
          stopAllSoundsExcept(deathSound);
          playDeathSound();
          gameScreen.exitGame();
          background.setBackground(4);
          deathScreen.setVisible(true);
        } else { // Continue with the game
          gameScreen.enterGame();
          if (Singletons.player.isGameOver()) {
            kingScreen.setVisible(true);
            if (Singletons.player.isFemale())
              background.setBackground(7);
            else
              background.setBackground(6);
            playHeroSound();
          } else {
            showGameScreen();
            if (playKing != null) {
              Singletons.king.setName(playKing);
              Singletons.combatLog.println("Town crier:$7 All hail " + Singletons.king.getName() + "!");
            } else if (playQueen != null) {
              Singletons.king.setName(playQueen);
              Singletons.king.setFemale(true);
              Singletons.combatLog.println("Town crier:$7 All hail " + Singletons.king.getName() + "!");
            }
          }
          if (suckerEnabled && wasTempLoaded) { // Penalise a hero restored from temp data
            int money = Singletons.player.getItemArray().getCombinedGoldCoins();
            if (money >= 200 && Singletons.player.getItemArray().removeGoldCoins(money / 10)) {
              Singletons.combatLog.println("Your purse feels lighter.");
              SoundDefines.playUseCoinsSound();
            } else {
              Item item = Singletons.player.getEquipment().getRandomItem();
              if (item != null) {
                if (item.isBlessed()) {
                  item.setBlessed(false);
                  Singletons.combatLog.println("Your " + item.getName().toLowerCase() + " has lost its shine.");
                } else if (!item.isDamaged()) {
                  Singletons.combatLog.println("Your " + item.getName().toLowerCase() + " is damaged.");
                  item.setDamaged(true);
                } else {
                  Singletons.combatLog.println("Your " + item.getName().toLowerCase() + " is broken.");
                  Singletons.player.getEquipment().removeItem(item);
                }
                SoundDefines.playBreakItemSound(Singletons.player);
              } else if (Singletons.player.getItemArray().getRandomItem() != null) {
                Singletons.combatLog.println("Something breaks in your backpack.");
                SoundDefines.playBreakItemSound(Singletons.player);
              }
            }
            HeroSave(true); // Save immediately
          }
        }
      } else { // Character does not have a name
        resetSingletons();
        playHeroSound();
        background.setBackground(1);
        heroScreen.setVisible(true);
      }
    } else { // A serious problem occurred!
      messageBox.show("Unknown server error!", "HERO_LOAD_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    }
  }

  /**
   * Sends a command to the server that hero has won the game.
   */
  public void HeroCrown() {
    if (!terminating && !offline) {
      String[][] params = new String[1][2];
      params[0][0] = "female";
      params[0][1] = Singletons.player.isFemale() + "";
      socket.sendMessage("herocrown", params);
    }
  }

  /**
   * Handles the herocrown response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleHeroCrownEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "HERO_CROWN_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    }
  }

  /**
   * Saves player data into a temporary file and sends its checksum to the
   * server. In offline mode the hero data is saved directly instead.
   */
  public void TempDataSave() {
    if (!terminating) {
      if (offline) {
        HeroSave(true);
      } else {
        if (Singletons.player != null) {
          String id = Singletons.player.getPlayerID();
          if (id != null) { // Save this as a temporary file
            XMLTree tree = Singletons.player.toXMLTree();
            if (Singletons.writeData("temp/" + id + ".xml", tree)) {
              String checksum = tree.getRoot().getAttribute("checksum");
              if (!cheaterDetected && checksum != null) {
                socket.sendMessage("tempdatasave", (String[][]) null, "<temp checksum=\"" + checksum + "\"/>");
              }
            }
          }
        }
      }
    }
  }

  /**
   * Handles the tempdatasave response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleTempDataSaveEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null && Singletons.player != null) {
      String id = Singletons.player.getPlayerID();
      if (id != null)
        FileManager.deleteFile("temp/" + id + ".xml");
    }
  }

  /**
   * Sends data of a specified map to the server.
   * @param file map file with data in raw-text format
   */
  public void MapDataSave(String file) {
    Player pl = Singletons.player;
    if (pl != null && pl.getLevel() > 10 && pl.getStatistic(7) == 0 && file != null) {
      String data = FileManager.readFile(file);
      if (data != null) {
        pl.incStatistic(7);
        socket.sendMessage("mapdatasave", (String[][]) null, data);
      }
    }
  }

  /**
   * Handles the mapdatasave response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleMapDataSaveEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      messageBox.show(tree.getRoot().getAttribute("error"), "MAP_UPLOAD_ERROR");
      gfx.requestFocus(messageBox.getFocusTarget());
    } else {
      Singletons.combatLog.println("$5Server:$0 Your map has been uploaded to the server.");
      // Save current hero data to server to make sure the statistic increase is saved immediately
      HeroSave(false);
    }
  }

  /**
   * Sends a request for map data to be received from the server.
   * @param query search terms query for specific maps to be loaded
   */
  public void MapDataLoad(String query) {
    if (query != null)
    {
      int length = query.length();
      for (int index = 0; index < length; index++)
      {
        char letter = query.charAt(index);
        if (((letter < '0' || letter > '9') && (index != 8 || letter != 'T')) && (index != 15 || letter != 'M'))
          return; // Don't do anything if data is not a valid query
      }
      String[][] params = new String[1][2];
      params[0][0] = "mapid";
      params[0][1] = query;
      socket.sendMessage("mapdataload", params);
    } else
      socket.sendMessage("mapdataload");
  }

  /**
   * Handles the mapdataload response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleMapDataLoadEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") != null) {
      Debugger.println(tree.getRoot().getAttribute("error"), 2);
    } else {
      if (tree.getRoot().getChild() != null)
      {
        XMLTree mapData = new XMLTree(tree.getRoot().getChild());
        if (mapData.getRoot() != null)
        {
          String file = mapData.getRoot().getAttribute("file");
          if (file != null)
          {
            mapData.getRoot().removeAttribute("file");
            if (isInsideFolder("maps", file) && Singletons.verifyChecksum(mapData))
            {
              if (FileManager.writeFile("maps/" + file, mapData.toString()))
              {
                Singletons.player.setNextArea(file);
                Debugger.println("A map has been downloaded from the server.", 2);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Tells if a file name resolves to a location within the given folder.
   * @param folder folder in which the file must be located
   * @param name file name relative to the folder
   * @return true if the file stays within the folder, otherwise false
   */
  private boolean isInsideFolder(String folder, String name) {
    try {
      File base = new File(folder).getCanonicalFile();
      File target = new File(base, name).getCanonicalFile();
      return !target.equals(base) && target.toPath().startsWith(base.toPath());
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Sends a request for highscore list to be received from the server.
   */
  public void HighscoreList() {
    if (!terminating) {
      if (offline)
        highscoreScreen.showOfflineHighscores();
      else
        socket.sendMessage("highscorelist");
    }
  }

  /**
   * Handles the highscorelist command request from the server.
   * @param tree XML tree containing the response data
   */
  public void handleHighscoreListEvent(XMLTree tree) {
    if (tree.getRoot().getAttribute("error") == null && highscoreScreen.isVisible())
      highscoreScreen.showHighscores(tree);
  }

  /**
   * Handles a console command or sends a request for broadcast message.
   * @param message message to be broadcasted
   */
  public void Broadcast(String message) {
    if (!terminating && message != null) {
      if (message.startsWith("/search ")) { // Set the search count
        String token = filterTokenFromMessage(message);
        if (token != null) {
          try {
            int searches = Integer.parseInt(token);
            if (searches >= 1 && searches <= 6) {
              Singletons.keyConfig.setSearches(searches);
              Singletons.combatLog.println("Search retries has been set to " + searches + ".");
              ConfDataSave();
            } else
              Singletons.combatLog.println("$1/search only accepts values ranging from 1 through 6.");
          } catch (Exception e) {
            Singletons.combatLog.println("$1/search only accepts values ranging from 1 through 6.");
          }
        }
        return;
      }
      if (message.compareTo("/dog") == 0) {
        int tutorials = Singletons.keyConfig.getTutorials();
        if ((tutorials & 0x7) > 0)
          Singletons.combatLog.println("- Introduction");
        else
          Singletons.combatLog.println("- $1Introduction");
        if ((tutorials & 0x8) > 0)
          Singletons.combatLog.println("- Basic attack");
        else
          Singletons.combatLog.println("- $1Basic attack");
        if ((tutorials & 0x10) > 0)
          Singletons.combatLog.println("- Use object");
        else
          Singletons.combatLog.println("- $1Use object");
        if ((tutorials & 0x20) > 0)
          Singletons.combatLog.println("- Loot item");
        else
          Singletons.combatLog.println("- $1Loot item");
        if ((tutorials & 0xC0) > 0)
          Singletons.combatLog.println("- Resting");
        else
          Singletons.combatLog.println("- $1Resting");
        if ((tutorials & 0x700) > 0)
          Singletons.combatLog.println("- Equip item");
        else
          Singletons.combatLog.println("- $1Equip item");
        if ((tutorials & 0x800) > 0)
          Singletons.combatLog.println("- Drop item");
        else
          Singletons.combatLog.println("- $1Drop item");
        if ((tutorials & 0x1000) > 0)
          Singletons.combatLog.println("- Throw item");
        else
          Singletons.combatLog.println("- $1Throw item");
        if ((tutorials & 0x2000) > 0)
          Singletons.combatLog.println("- Ranged attack");
        else
          Singletons.combatLog.println("- $1Ranged attack");
        if ((tutorials & 0x4000) > 0)
          Singletons.combatLog.println("- Reload weapon");
        else
          Singletons.combatLog.println("- $1Reload weapon");
        if ((tutorials & 0x8000) > 0)
          Singletons.combatLog.println("- Use entrance");
        else
          Singletons.combatLog.println("- $1Use entrance");
        if ((tutorials & 0x30000) > 0)
          Singletons.combatLog.println("- Talent intro");
        else
          Singletons.combatLog.println("- $1Talent intro");
        if ((tutorials & 0x40000) > 0)
          Singletons.combatLog.println("- Talent usage");
        else
          Singletons.combatLog.println("- $1Talent usage");
        if ((tutorials & 0x80000) > 0)
          Singletons.combatLog.println("- Talent hotkeys");
        else
          Singletons.combatLog.println("- $1Talent hotkeys");
        if ((tutorials & 0x100000) > 0)
          Singletons.combatLog.println("- Spell intro");
        else
          Singletons.combatLog.println("- $1Spell intro");
        if ((tutorials & 0x200000) > 0)
          Singletons.combatLog.println("- Spell usage");
        else
          Singletons.combatLog.println("- $1Spell usage");
        if ((tutorials & 0x400000) > 0)
          Singletons.combatLog.println("- Spell hotkeys");
        else
          Singletons.combatLog.println("- $1Spell hotkeys");
        if ((tutorials & 0x800000) > 0)
          Singletons.combatLog.println("- Order friend");
        else
          Singletons.combatLog.println("- $1Order friend");
        if ((tutorials & 0x1000000) > 0)
          Singletons.combatLog.println("- Travel button");
        else
          Singletons.combatLog.println("- $1Travel button");
        if ((tutorials & 0x2000000) > 0)
          Singletons.combatLog.println("- Search button");
        else
          Singletons.combatLog.println("- $1Search button");
        if ((tutorials & 0x4000000) > 0)
          Singletons.combatLog.println("- Jump button");
        else
          Singletons.combatLog.println("- $1Jump button");
        if ((tutorials & 0x8000000) > 0)
          Singletons.combatLog.println("- Look button");
        else
          Singletons.combatLog.println("- $1Look button");
        if ((tutorials & 0x10000000) > 0)
          Singletons.combatLog.println("- Sort button");
        else
          Singletons.combatLog.println("- $1Sort button");
        if ((tutorials & 0x20000000) > 0)
          Singletons.combatLog.println("- Gain heritage");
        else
          Singletons.combatLog.println("- $1Gain heritage");
        Singletons.combatLog.println("Press $7[Shift]$0 to view all tutorial entries.");
        return;
      } else if (message.compareTo("/score") == 0) {
        Singletons.combatLog.println("Your current score is " + Singletons.player.getScore() + ".");
        return;
      } else if (message.compareTo("/hsort") == 0) {
        Singletons.combatLog.println("Items are now sorted horizontally.");
        if (Singletons.keyConfig.isVerticalSort()) {
          Singletons.keyConfig.setVerticalSort(false);
          ConfDataSave();
        }
        return;
      } else if (message.compareTo("/vsort") == 0) {
        Singletons.combatLog.println("Items are now sorted vertically.");
        if (!Singletons.keyConfig.isVerticalSort()) {
          Singletons.keyConfig.setVerticalSort(true);
          ConfDataSave();
        }
        return;
      } else if (message.compareTo("/skipnull") == 0) {
        if (Singletons.keyConfig.skipNull()) {
          Singletons.combatLog.println("Null strings are now printed on the log.");
          Singletons.keyConfig.setSkipNull(false);
        } else {
          Singletons.combatLog.println("Null strings are no longer printed on the log.");
          Singletons.keyConfig.setSkipNull(true);
        }
        ConfDataSave();
        return;
      } else if (message.compareTo("/resetdog") == 0) {
        if (Singletons.gameAnimation.isVisible()) {
          Singletons.combatLog.println("Tutorial dog is ready to guide you once more.");
          Singletons.keyConfig.setTutorials(0);
          Singletons.gameAnimation.showTutorial(1);
        } else
          Singletons.combatLog.println("Tutorial dog can only be reset while in dungeon.");
        return;
      } else if (message.compareTo("/resetscores") == 0) {
        Singletons.combatLog.println("Your personal highscores have been reset.");
        Singletons.keyConfig.clearHighscores();
        ConfDataSave();
        return;
      } else if (message.compareTo("I love pink") == 0 && !Singletons.keyConfig.getHeirloom(64) &&
        Singletons.player.isPinkShirt() && Singletons.gameAnimation.isVisible() && Singletons.player.getEquippedItem(5) == null) {
        Singletons.gameAnimation.getArea().handleShirtEncounter(6);
        Singletons.gameAnimation.repaintAll(true);
      } else if (message.startsWith("/edit test ")) { // Load a map for testing
        String testMap = message.substring(11);
        if (testMap != null)
        {
          if (offline)
            Singletons.player.setNextArea(testMap + ".rtm");
          else
            MapDataLoad(testMap);
        }
        return;
      } else if (message.startsWith("/edit")) { // Command handled locally within client
        if (!Singletons.gameAnimation.isVisible())
          Singletons.combatLog.println("Sorry, map editor only works while you are in a dungeon.");
        if (message.compareTo("/edit") == 0) {
          Singletons.combatLog.println("Type $7/edit help$0 to view more editor commands.");
          gameScreen.enterEditor(false);
        } else if (message.compareTo("/edit help") == 0) {
          Singletons.combatLog.println("Editor commands: $7/edit$0 opens the " +
            "editor, $7/edit new$0 opens the editor with a new map.");
          Singletons.combatLog.println("$7/edit check$0 can be used to check " +
            "that the map does not break any design guide lines.");
          Singletons.combatLog.println("$7/edit save$0 saves the map on your " +
            "computer (or uploads it to a server if playing online).");
        } else if (message.compareTo("/edit new") == 0) {
          Singletons.console.addHistoryEntry("/edit");
          gameScreen.enterEditor(true);
        } else if (message.compareTo("/edit check") == 0) {
          Singletons.console.addHistoryEntry("/edit");
          if (!Singletons.editorAnimation.checkMapErrors())
            Singletons.combatLog.println("Map check finished. No errors were found.");
        } else if (message.compareTo("/edit save") == 0) {
          Singletons.console.addHistoryEntry("/edit");
          if (!Singletons.editorAnimation.checkMapErrors()) {
            String filename = Identifier.createUniqueID();
            if (filename != null) {
                filename = "maps/" + filename + ".rtm";
                if (Singletons.editorAnimation.saveArea(filename)) {
                  Singletons.combatLog.println("Map saved as $7" + Debugger.getBasePath() + filename);
                  if (!offline)
                    MapDataSave(filename);
                } else
                  Singletons.combatLog.println("$1Cannot write file:$0 " + Debugger.getBasePath() + filename);
            }
          }
        }
        return;
      } else if (message.compareTo("/?") == 0 || message.compareTo("/help") == 0) {
        Singletons.combatLog.println("You can view and change key bindings in the options menu $7[F1]$0.");
        Singletons.combatLog.println("Commands: $7/search, /dog, /score, /hsort, " +
          "/vsort, /skipnull, /resetdog, /resetscores");
        Singletons.combatLog.println("Press $7[Shift]$0 + $7[G]$0 to bring up the console while showing history.");
        return;
      }
      if (!offline) { // Broadcasting is not enabled in offline mode
        long systemtime = System.currentTimeMillis();
        if (systemtime > lastBroadcastTime + 2000) {
          lastBroadcastTime = systemtime; // Don't send another message within two seconds
          if (Singletons.player.getTitle() != null) {
            String[][] params = new String[4][2];
            params[0][0] = "message";
            params[0][1] = XMLTree.addEntities(XMLTree.addEntities(message));
            params[1][0] = "language";
            params[1][1] = Singletons.console.getLanguage(message) + "";
            params[2][0] = "title";
            params[2][1] = Singletons.player.getTitle();
            params[3][0] = "level";
            params[3][1] = Singletons.player.getLevel() + "";
            socket.sendMessage("broadcast", params);
          } else {
            String[][] params = new String[3][2];
            params[0][0] = "message";
            params[0][1] = XMLTree.addEntities(XMLTree.addEntities(message));
            params[1][0] = "language";
            params[1][1] = Singletons.console.getLanguage(message) + "";
            params[2][0] = "level";
            params[2][1] = Singletons.player.getLevel() + "";
            socket.sendMessage("broadcast", params);
          }
        } else
          Singletons.combatLog.println("$5Server:$1 You have to wait two seconds before sending another message.");
      }
    }
  }

  /**
   * Handles the broadcast response from the server.
   * @param tree XML tree containing the response data
   */
  public void handleBroadcastEvent(XMLTree tree) {
    XMLNode root = tree.getRoot();
    if (root.getAttribute("error") != null) {
      String status = root.getAttribute("error");
      Singletons.combatLog.println("$5Server:$1 " + status);
    } else {
      String message = XMLTree.parseEntities(root.getAttribute("message"));
      String source = root.getAttribute("source");
      String title = root.getAttribute("title");
      boolean admin = root.getBooleanAttribute("admin");
      boolean crier = root.getBooleanAttribute("crier");
      int language = -1;
      if (root.getAttribute("language") != null)
        language = root.getIntAttribute("language");
      Player player = Singletons.player;
      // Message is only shown if message, source and player are valid
      if (message != null && source != null && player != null) {
        String title2 = new String(source);
        if (title != null)
          title2 = title2 + " " + title;
        if (admin) { // Admin message
          if (message.endsWith("is struck by a bolt of lightning.")) {
            String[] sub = message.split(" "); // Check if the hero name is this one
            if (sub != null && sub[0].compareTo(player.getUnmodifiedName()) == 0) {
              Singletons.combatLog.println("$5Admin strikes you with a bolt of lightning.");
              player.setCauseOfDeath(Singletons.getPronounString(0, true) +
                " died of a lightning bolt zapped by a mad server admin.");
              player.adjustHealth(-player.getHealth(), null);
              Singletons.gameAnimation.repaintAll(true);
            } else
              Singletons.combatLog.println("$5Admin:$7 " + message);
          } else {
            Singletons.combatLog.println("$5Admin:$7 " + message);
            if (message.startsWith("Server is shutting down"))
              TempDataSave();
          }
        } else { // Normal message
          if (crier)
            Singletons.combatLog.println(title2 + ":$7 " + message);
          else if (source.compareTo(player.getUnmodifiedName()) == 0) {
            Singletons.combatLog.println("$6" + title2 + ":$7 " + message);
          } else if (language <= Singletons.console.getLanguage()) { // Only show message if language is suitable
            Singletons.combatLog.println("$3" + title2 + ":$7 " + message);
          }
        }
      }
    }
  }

  /**
   * Filters the search term from the broadcast query.
   * @param query broadcast query from which the search term is searched from
   * @return filtered search term or null if search term wasn't found
   */
  private String filterTokenFromMessage(String query) {
    if (query != null) {
      String[] parts = query.split(" ");
      if (parts != null && parts.length == 2)
        return parts[1];
    }
    return null;
  }

  /**
   * Handles all action events created by messagebox buttons.
   * @param aevent event generated by messagebox
   */
  public void actionPerformed(ActionEvent aevent) {
    if (aevent.getActionCommand() != null) {
      String command = aevent.getActionCommand();
      if (command.compareTo("LOGIN_ERROR") == 0) {
        if (windowClosing)
          System.exit(0);
        messageBox.setVisible(false);
        loginScreen.setVisible(true);
        playLoginSound();
      } else if (command.compareTo("HERO_CREATE_ERROR") == 0) {
        messageBox.setVisible(false);
        heroScreen.setEnabled(true);
      } else if (command.compareTo("HERO_DELETE_ERROR") == 0) {
        messageBox.setVisible(false);
        disconnect();
      } else if (command.compareTo("HERO_SAVE_ERROR") == 0) {
        messageBox.setVisible(false);
        disconnect();
      } else if (command.compareTo("HERO_LOAD_ERROR") == 0) {
        messageBox.setVisible(false);
        disconnect();
      } else if (command.compareTo("HERO_CROWN_ERROR") == 0) {
        messageBox.setVisible(false);
        disconnect();
      } else if (command.compareTo("MAP_IMPORT_ERROR") == 0) {
        messageBox.setVisible(false);
        if (Singletons.editorAnimation.isVisible())
          gfx.requestFocus(Singletons.editorAnimation);
      } else if (command.compareTo("MAP_UPLOAD_ERROR") == 0) {
        messageBox.setVisible(false);
        if (Singletons.gameAnimation.isVisible())
          gfx.requestFocus(Singletons.gameAnimation);
      } else if (command.compareTo("HERO_DELETED") == 0) {
        messageBox.setVisible(false);
        deathScreen.showHighscores();
        deathScreen.setEnabled(true);
      } else if (command.compareTo("PASSWORD_CHANGED") == 0) {
        messageBox.setVisible(false);
        changePasswordScreen.setVisible(true);
      } else if (command.compareTo("USER_REG_FAILED") == 0) {
        String email = registerAccountScreen.getEmail();
        messageBox.setVisible(false);
        registerAccountScreen.setVisible(true);
        registerAccountScreen.setEmail(email);
      } else if (command.compareTo("USER_REGISTERED") == 0) {
        messageBox.setVisible(false);
        logoutPressed = true;
        menuSound.stop();
        HeroSave(false);
      } else if (command.compareTo("USER_DELETED") == 0) {
        deleteAccountScreen.setVisible(false);
        messageBox.setVisible(false);
        disconnect();
      }
    }
  }

  /**
   * From the WindowListener interface used for listening window activity.
   * @param wevent window event containing the required information
   */
  public void windowOpened(WindowEvent wevent) {}

  /**
   * From the WindowListener interface used for listening window activity.
   * @param wevent window event containing the required information
   */
  public void windowClosed(WindowEvent wevent) {}

  /**
   * From the WindowListener interface used for listening window activity. When
   * window is closed the current hero data is saved and after that the
   * program is shut down.
   * @param wevent window event containing the required information
   */
  public void windowClosing(WindowEvent wevent) {
    if (!windowClosing) {
      if (Singletons.player != null) { // Player and user data needs to be saved
        windowClosing = true;
        gameScreen.setEnabled(false);
        menuScreen.setEnabled(false);
        HeroSave(false);
        if (Singletons.editorAnimation.isVisible())
          gameScreen.exitEditor();
      } else { // Everything is ok to terminate immediately
        loginSound.close();
        creditsSound.close();
        heroSound.close();
        gameSound.close();
        menuSound.close();
        deathSound.close();
        actionSound.close();
        gfx.setRunning(false);
        disconnect();
        dispose();
      }
    }
  }

  /**
   * From the WindowListener interface used for listening window activity. Here
   * we restore the sequencer speed when window is active again.
   * @param wevent window event containing the required information
   */
  public void windowActivated(WindowEvent wevent) {
    gfx.setSleepTime(sleepTime);
    gfx.requestFocus();
  }

  /**
   * From the WindowListener interface used for listening window activity. Here
   * we decrease the sequencer speed so that we don't waste too much CPU time.
   * @param wevent window event containing the required information
   */
  public void windowDeactivated(WindowEvent wevent) {
    gfx.setSleepTime(30);
  }

  /**
   * From the WindowListener interface used for listening window activity. Here
   * we decrease the sequencer speed so that we don't waste too much CPU time.
   * @param wevent window event containing the required information
   */
  public void windowIconified(WindowEvent wevent) {
    gfx.setSleepTime(30);
  }

  /**
   * From the WindowListener interface used for listening window activity. Here
   * the sequencer speed is kept decreased.
   * @param wevent window event containing the required information
   */
  public void windowDeiconified(WindowEvent wevent) {
    gfx.setSleepTime(30);
  }

  public void dragEnter(DropTargetDragEvent dtdevent) {}
  public void dragExit(DropTargetEvent dtevent) {}
  public void dragOver(DropTargetDragEvent dtdevent) {}

  /**
   * Imports a dropped map file into the map editor.
   * @param dtdevent event containing the drop data
   */
  public void drop(DropTargetDropEvent dtdevent) {
    if (dtdevent.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && Singletons.editorAnimation.isVisible()) {
      try {
        dtdevent.acceptDrop(DnDConstants.ACTION_REFERENCE);
        Transferable data = dtdevent.getTransferable();
        List filelist = (List) data.getTransferData(DataFlavor.javaFileListFlavor);
        if (filelist.size() == 1) {
          String mapOld = ((File) filelist.get(0)).getCanonicalPath();
          if (mapOld.endsWith(".rtm")) {
            String mapData = FileManager.readFile(mapOld, true);
            if (mapData != null) {
              Area area = Area.createAreaFromData(new XMLTree(mapData), Math.random() < 0.5, true);
              if (area != null) {
                Singletons.editorAnimation.setArea(area);
                gfx.requestFocus(Singletons.editorAnimation);
              } else {
                messageBox.show("Sorry, only Rogue's Tale map files are supported.\n(Error: 3)", "MAP_IMPORT_ERROR");
                gfx.requestFocus(messageBox.getFocusTarget());
              }
            } else {
              messageBox.show("Sorry, only Rogue's Tale map files are supported.\n(Error: 2)", "MAP_IMPORT_ERROR");
              gfx.requestFocus(messageBox.getFocusTarget());
            }
          } else {
            messageBox.show("Sorry, only Rogue's Tale map files are supported.\n(Error: 1)", "MAP_IMPORT_ERROR");
            gfx.requestFocus(messageBox.getFocusTarget());
          }
        } else {
          messageBox.show("Sorry, only one file may be imported at a time.", "MAP_IMPORT_ERROR");
          gfx.requestFocus(messageBox.getFocusTarget());
        }
      } catch (Exception e) {
        messageBox.show("Sorry, an exception occurred during the map import.", "MAP_IMPORT_ERROR");
        gfx.requestFocus(messageBox.getFocusTarget());
        Debugger.println(e, 2);
      }
      dtdevent.dropComplete(true);
    } else {
      dtdevent.rejectDrop();
    }
  }

  public void dropActionChanged(DropTargetDragEvent dtdevent) {}
  public void lostOwnership(Clipboard clipboard, Transferable transferable) {}

  /**
   * The main method for the Rogue's Tale client, started in packed mode.
   *
   * @param args argument array containing the command-line arguments
   */
  public static void main(String[] args) {
    Debugger.setDebugLevel(3);
    Debugger.setPacked(true);

    new Client(args);
  }
}

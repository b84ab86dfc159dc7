/*
 * Runs a Swing desktop journal on the Swing Application Framework's single-frame life cycle. main
 * reads the command-line flags, sets log levels, checks the Java version and launches the app. The
 * framework then calls initialize, startup and ready in turn: initialize loads or rebuilds the
 * user prefs, creates an empty database if needed, starts a background dictionary load and picks
 * the look and feel; startup builds a card-layout view with a toolbar and menus; ready opens the
 * journal picker. The @Action methods share the currentJournal, entryPanel, userPrefs and
 * dictionary fields. Closing the window or choosing exit runs the scheduled backup and then saves
 * the prefs.
 */
package org.cydetix.pj;

import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.swing.JTextComponentSpellChecker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.LocalStorage;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.cydetix.pj.data.Entry;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.service.JournalService;
import org.cydetix.pj.service.TagService;
import org.cydetix.pj.service.exception.DatabaseLockedException;
import org.cydetix.pj.util.AppIOUtil;
import org.cydetix.pj.util.StringUtil;

/**
 * The main class of the application.
 */
public class DragonflyJournal extends SingleFrameApplication {
	
	   /**
	    * Command-line flags. Each must match a whole argument exactly, case included, and main and
	    * initialize find them with Arrays.binarySearch.
	    */
	   private static final String RESET_PREFS   = "reset-prefs";
	   private static final String HELP 		 = "help";
	   /**
	    * Logger category for Hibernate's SQL statements, which show_sql or debug_all raises to
	    * DEBUG.
	    */
	   private static final String HIBERNATE_SQL_PKG = "org.hibernate.SQL";


       private static final String SHOW_SQL = "show_sql";
	
	   /**
	    * Root logger category of the app, which the debug or debug_all flag raises to DEBUG.
	    */
	   public static final String APP_PACKAGE =  "org.cydetix.pj";
	   private static final String DEBUG = "debug";
	   private static final String DEBUG_ALL = "debug_all";
	   private static final String USAGE_STRING = "usage: DragonflyJournal [help|debug_all|debug|show_sql|reset-prefs]";


	/**
	 * Classpath location of the frame icon, which startup loads through the system class loader.
	 */
	private static final String APP_ICON = "org/cydetix/pj/resources/icons/journal.png";
	private static final String encPassword = "CHANGE_ME_ENCRYPTION_PASSWORD";
	
	/**
	 * Shared static encryptor; the static block below gives it its password when the class loads,
	 * before main runs.
	 */
	protected static StandardPBEStringEncryptor  encryptor = new StandardPBEStringEncryptor();
	
	/**
	 * Key under which LocalStorage loads and saves the whole prefs map.
	 */
	private static final String USER_PREFS = "UserPrefs";
	/**
	 * Card names inside entryContainer; viewCards.show switches the visible view by these strings.
	 */
	private static final String ENTRY_PANEL = "ENTRY";
	private static final String JOURNAL_PANEL = "JOURNAL";

	/**
	 * A relative path, so the dictionary zip is looked up under the process working directory.
	 */
	private static final String DICTIONARY_DIR = "dict";
	private static final String DICTIONARY_FILE = "pjDefaultEnglish_Am.zip";
	
	static {
		encryptor.setPassword(encPassword);
		// A simple assignment may come before the field's declaration below, and static parts run
		// in text order. Adding an initializer to that declaration would overwrite this value
		// after the block has run.
		logger = Logger.getLogger(DragonflyJournal.class);
	}
	
	static Logger  logger;
		
	private JMenuBar menuBar;
	private JMenuItem jMenuItem8;
	private JMenu jMenu1;
	private JMenuItem HelpMenuItem;
	private JMenuItem AboutMenuItem;
	private JMenu HelpjMenu;
	private JPanel topPanel;
	private JMenuItem jMenuItem7;
	private JMenuItem jMenuItem6;
	private JMenuItem jMenuItem5;
	private JMenuItem jMenuItem4;
	private JMenu editMenu;
	private JMenuItem jMenuItem3;
	private JMenuItem jMenuItem2;
	private JMenuItem jMenuItem1;
	private JMenu journalMenu;
	private JSeparator jSeparator;
	private JSeparator jSeparator2;
    private JButton saveButton;
    private JButton openButton;
    private JButton newButton;
    private JButton journalEntriesButton;
    private JButton entriesButton;
    private JToolBar toolBar;
    private JPanel toolBarPanel;
    private EntryForm entryPanel;
    private JournalView journalPanel ;

	/**
	 * Stays null until a journal is chosen or opened; journalCheck blocks the entry actions while
	 * it is null.
	 */
	private Journal currentJournal = null;
	private CardLayout viewCards ;
	
	private JMenuItem jMenuItem9;
	private JMenu entryMenu;
	private JMenuItem deleteEntry_MenuItem;
	private JMenuItem OptionsMenuItem;
	private JMenuItem jMenuItem10;
	private JMenuItem showJournalEntriesMenuItem;
	private JMenuItem exitMenuItem;
	private JMenuItem jMenuItem11;

	private JPanel entryContainer;
	private JMenuItem showEntryMenuItem;

	/**
	 * initDictionary creates this on the background task's thread; spellCheck reads it together
	 * with userDictionary.
	 */
	private SpellDictionaryHashMap dictionary;

	/**
	 * Only set when the dictionary zip exists and loading gets that far; spellCheck passes it as
	 * the user word list.
	 */
	private SpellDictionaryHashMap userDictionary;
	   
    /**
     * Keyed by UserOptionParams constant names. configureApplication loads it, doBackUp and
     * initDictionary change it, and saveUserPrefs writes it out.
     */
    protected HashMap<String, Object> userPrefs;
    
    /**
     * Makes openJournal show the main panel on its first call only.
     */
    private boolean firstRun = true;

	private List<Journal> journalList;

	/**
	 * Read from the resource map in initialize so errorExit can show them later.
	 */
	String dbErrorMsg;
	String dbErrorMsgTitle;

	/**
	 * Set when initialize starts; the timing log messages measure from it.
	 */
	public  Date loadTime;
	private JMenuItem moveEntry_MenuItem;

	
	
	/**
	 * run args: help, debug_all, debug, show_sql, reset-prefs
	 * 
	 * @param args
	 */
	   public static void main( String[] args )
	    {
		    if(args.length > 0) {
		    	// binarySearch needs a sorted array, so the args are sorted in place first; the
		    	// same sorted array goes to launch.
		    	Arrays.sort(args) ;
		    	// binarySearch returns a negative value when the key is absent, so any result
		    	// above -1 means the flag was given. For example, with args {"debug", "show_sql"}
		    	// both checks below succeed.
		    	if(Arrays.binarySearch(args, HELP) > -1) {
		    		System.out.println(USAGE_STRING) ;
                    System.exit(0);
		    	}
		    	// debug_all turns on both the app logging and the SQL logging below.
		    	boolean debugAll = Arrays.binarySearch(args, DEBUG_ALL) > -1;
		    	if(debugAll || Arrays.binarySearch(args, DEBUG) > -1){
		    		Logger.getLogger(APP_PACKAGE).setLevel(Level.DEBUG) ;
		    	} 		    	
		        if(debugAll || Arrays.binarySearch(args, SHOW_SQL) > -1){
	               Logger.getLogger(HIBERNATE_SQL_PKG).setLevel(Level.DEBUG);
		        }
		     }
		    
		     logger.debug("Launching Dragonfly Jorunal...") ;
		     // When the version is too old, javaVersionOK has already shown its dialog, so the
		     // process only exits with status -1.
		     if(javaVersionOK()){
		    	Application.launch(DragonflyJournal.class, args) ;
		     }else {
		    	 System.exit(-1) ;
		     }
	    }
	   
	   /**
	    * this app needs Java 6, if the user is running an older version 
	    * quit with a warning
	    * @return true if the Java version is 1.6 or higher
	    */
	   private static boolean  javaVersionOK (){
		   boolean runIt = true ;
		   String version = System.getProperty("java.version");
		   // A "1.x" version takes the characters at index 2 and 4 as the minor and point digits,
		   // so "1.5.0_22" gives minor '5' and point '0'. From Java 9 on the version starts with
		   // its major number ("17.0.15" or "17"), which is new enough and passes as minor '9'.
		   boolean oldScheme = version.startsWith("1.") ;
		   char minor = oldScheme ? version.charAt(2) : '9' ;
		   char point = oldScheme ? version.charAt(4) : '0' ;
		   if(logger.isDebugEnabled()) {
		       logger.debug("Java version is:" + version + " minor=" + minor + " point=" + point) ;
		   }
		   
		   // Only the single minor digit is compared. For example, "1.6.0_45" gives 6, which is
		   // not below 6, so the app runs.
		   if(Integer.parseInt("" + minor) < 6 ) {
			   runIt = false ;
			   JOptionPane.showMessageDialog(null, "Dragonfly Journal can not launch because it requires Java 1.6 or higher "
					   + "you are currently running " + version 
					   + " \nPlease upgrade at http:\\www.java.com." , "Incorrect JDE", JOptionPane.ERROR_MESSAGE) ;
		   }
		   
		   return runIt;   
	   }

	    @Override
	    protected void initialize(String[] args) {
	        super.initialize(args);
	        
	    	   loadTime = new Date();
	           // The reset-prefs flag makes configureApplication rebuild every option from its
	           // default.
	           boolean resetPrefs = (Arrays.binarySearch(args, RESET_PREFS) > -1) ;
	       dbErrorMsg = Application.getInstance().getContext().getResourceMap().getString("dbErrorMsg") ;	
	       dbErrorMsgTitle = Application.getInstance().getContext().getResourceMap().getString("dbErrorMsgTitle") ;	
	       
	       // Closing the window by its frame button then runs the same backup and prefs save as
	       // exitApp.
	       getMainFrame().addWindowListener(new DragonflyCloseListener());
	       // Must run before the dictionary task and the look-and-feel lookup below, because both
	       // read userPrefs.
	       configureApplication(resetPrefs) ;
	     
	       // The dictionary is loaded by a framework Task on a worker thread, so initialize
	       // returns without waiting for the zip to be read.
	       DictionaryLoaderTask task = new DictionaryLoaderTask(this);
	       task.execute();
	       
	       logger.info("init compleate in secs: " + StringUtil.getTimeDifToNow(loadTime));
	       
	       UIManager.LookAndFeelInfo[] runTimeLafInfo = UIManager.getInstalledLookAndFeels() ;
	       String prefLAF =  userPrefs.get(UserOptionParams.LookAndFeel.name()) + "";
	       logger.debug("prefLAF==" + prefLAF) ;
	       if(prefLAF == null){
	    	   prefLAF = "none" ;
	       }
	       // Stays null when no installed look and feel matches, which leaves the current one in
	       // place.
	       String lafClassName = null ;

	       logger.debug("the following LAFs are available:");
	       for (UIManager.LookAndFeelInfo lookAndFeelInfo : runTimeLafInfo) {
	    	   logger.debug("\t" + lookAndFeelInfo.getName() + "  - " + lookAndFeelInfo.getClassName());
	           // The prefs hold the display name that OptionsDialog stores, such as "CDE/Motif".
	           // Matching is a case-insensitive substring test on that name, and the last match
	           // wins. For example, the default "nimbus" matches the name "Nimbus".
	           if(lookAndFeelInfo.getName().toLowerCase().contains(prefLAF.toLowerCase())) {
	    		   lafClassName =  lookAndFeelInfo.getClassName() ;
	    	   }
	       }
	       // A failure to switch the look and feel is only logged at debug level, and startup goes
	       // on.
	       try{
	    	  if(lafClassName != null) {
	    		  UIManager.setLookAndFeel(lafClassName); 
	    	  }
	       }catch (Exception e) {
	    	  logger.debug("couldnt set LAF " + e) ;
		   }
	    }

	    /**
	     * At startup create the main frame of the application.
	     */
	    @Override protected void startup() {

	    	//set app icon
            URL imgIcon = ClassLoader.getSystemResource(APP_ICON) ;
	    	Image img = Toolkit.getDefaultToolkit().createImage(imgIcon) ; 
	   
	    	getMainFrame().setIconImage(img) ;
	    	
	    	// Keeps the frame from being shrunk below 800 by 718 pixels.
	    	getMainFrame().setMinimumSize(new Dimension(800, 718));
	    /*
	     * Build Main frame
	     */
	    topPanel = new JPanel();
	    // Toolbar panel sits at NORTH and the card container at CENTER.
	    BorderLayout topPanelLayout = new BorderLayout();
	    topPanel.setLayout(topPanelLayout);
	    
	    // The entry form and the journal view share one CardLayout, so only one of them is visible
	    // at a time.
	    viewCards = new CardLayout();
	    entryContainer = new JPanel() ;
	    entryContainer.setLayout(viewCards) ;
	    entryPanel = new EntryForm() ;
	    entryContainer.add(entryPanel, ENTRY_PANEL) ;
        
        journalPanel = new JournalView() ;
	    entryContainer.add(journalPanel, JOURNAL_PANEL) ;

	    topPanel.add(entryContainer,BorderLayout.CENTER);
	    
	    // The entry form is the first visible card.
	    viewCards.show(entryContainer, ENTRY_PANEL) ;
	    
	    toolBarPanel = new JPanel();
	    topPanel.add(toolBarPanel, BorderLayout.NORTH);
	    BorderLayout toolBarPanelLayout = new BorderLayout();
	    toolBarPanel.setLayout(toolBarPanelLayout);
	    toolBar = new JToolBar();
	    toolBarPanel.add(toolBar, BorderLayout.CENTER);
	
	    // Each button takes its Action from the action map under the @Action method's name;
	    // setName gives the framework the key it uses to inject the component's resources.
	    openButton = new JButton();
	    toolBar.add(openButton);
	    openButton.setAction(this.getAppActionMap().get("openJournal"));
	    openButton.setName("openButton");
	    // A button that can't take focus leaves the keyboard focus in the form's text fields when
	    // it is clicked.
	    openButton.setFocusable(false);
	    
	    newButton = new JButton();
	    toolBar.add(newButton);
	    newButton.setAction(this.getAppActionMap().get("newEntry"));
	    newButton.setName("newButton");
	    newButton.setFocusable(false);
	    
	    saveButton = new JButton();
	    toolBar.add(saveButton);
	    saveButton.setAction(this.getAppActionMap().get("saveEntry"));
	    saveButton.setName("saveButton");
	    saveButton.setFocusable(false);
	    
	    entriesButton = new JButton();
	    toolBar.add(entriesButton);
	    entriesButton.setAction(this.getAppActionMap().get("showEntryView"));
	    entriesButton.setName("entriesButton");
	    entriesButton.setFocusable(false);
	    
	    journalEntriesButton = new JButton();
	    toolBar.add(journalEntriesButton);
	    journalEntriesButton.setAction(this.getAppActionMap().get("showJournalEntries"));
	    
	    journalEntriesButton.setName("journalEntriesButton");
	    journalEntriesButton.setFocusable(false);
	        
	    // Menu items use the same ActionMap entries as the toolbar, so a button and its menu item
	    // share one Action instance.
	    menuBar = new JMenuBar();
	
	    journalMenu = new JMenu();
	    menuBar.add(journalMenu);
	    journalMenu.setName("journalMenu");
	    
	    jMenuItem1 = new JMenuItem();
	    journalMenu.add(jMenuItem1);
	    jMenuItem1.setAction(this.getAppActionMap().get("openJournal"));
	    jMenuItem1.setName("jMenuItem1");
	    
	    jMenuItem2 = new JMenuItem();
	    journalMenu.add(jMenuItem2);
	    jMenuItem2.setAction(this.getAppActionMap().get("newJournal"));
	    jMenuItem2.setName("jMenuItem2");
	    
	    jMenuItem9 = new JMenuItem();
	    journalMenu.add(jMenuItem9);
	    jMenuItem9.setAction(this.getAppActionMap().get("deleteJournal"));
	    jMenuItem9.setName("jMenuItem9");
	    
	    jMenuItem3 = new JMenuItem();
	    journalMenu.add(jMenuItem3);
	    jMenuItem3.setAction(this.getAppActionMap().get("changePassword"));
	    jMenuItem3.setName("jMenuItem3");
	    
	    showJournalEntriesMenuItem = new JMenuItem();
	    journalMenu.add(showJournalEntriesMenuItem);
	    showJournalEntriesMenuItem.setAction(this.getAppActionMap().get("showJournalEntries"));
	    showJournalEntriesMenuItem.setName("showJournalEntriesMenuItem");
	
	    jSeparator = new JSeparator();
	    journalMenu.add(jSeparator);
	
	    exitMenuItem = new JMenuItem();
	    journalMenu.add(exitMenuItem);
	    exitMenuItem.setAction(this.getAppActionMap().get("exitApp"));
	    exitMenuItem.setName("exitMenuItem");
	    
	    entryMenu = new JMenu();
	    menuBar.add(entryMenu);
	    entryMenu.setName("entryMenu");
	    
	    showEntryMenuItem = new JMenuItem();
	    entryMenu.add(showEntryMenuItem);
	    showEntryMenuItem.setAction(this.getAppActionMap().get("showEntryView"));
	    showEntryMenuItem.setName("showEntryMenuItem");
	    
	    // The jSeparator field is reused; the journal menu keeps its separator while the field now
	    // refers to this one.
	    jSeparator = new JSeparator();
	    entryMenu.add(jSeparator);
	    
	    jMenuItem10 = new JMenuItem();
	    entryMenu.add(jMenuItem10);
	    jMenuItem10.setAction(this.getAppActionMap().get("newEntry"));
	    jMenuItem10.setName("jMenuItem10");
	    
	    jMenuItem11 = new JMenuItem();
	    entryMenu.add(jMenuItem11);
	    jMenuItem11.setAction(this.getAppActionMap().get("saveEntry"));
	    jMenuItem11.setName("jMenuItem11");
	    
	    deleteEntry_MenuItem = new JMenuItem();
	    entryMenu.add(deleteEntry_MenuItem);
	    deleteEntry_MenuItem.setName("deleteEntry_MenuItem");
	    deleteEntry_MenuItem.setAction(this.getAppActionMap().get("deleteEntry"));
	    
	    jSeparator2 = new JSeparator();
	    entryMenu.add(jSeparator2);
	    moveEntry_MenuItem = new JMenuItem();
	    entryMenu.add(moveEntry_MenuItem);
	    moveEntry_MenuItem.setName("moveEntry_MenuItem");
	    moveEntry_MenuItem.setAction(this.getAppActionMap().get("moveEntry"));

	    editMenu = new JMenu();
	    menuBar.add(editMenu);
	    editMenu.setName("editMenu");
	
	    // No @Action method in this class carries the names copy, cut, paste or delete, so these
	    // entries come from elsewhere in the action map; the items also get no component name.
	    jMenuItem4 = new JMenuItem();
	    editMenu.add(jMenuItem4);
	    jMenuItem4.setAction(this.getAppActionMap().get("copy"));
	
	    jMenuItem5 = new JMenuItem();
	    editMenu.add(jMenuItem5);
	    jMenuItem5.setAction(this.getAppActionMap().get("cut"));
	
	    jMenuItem6 = new JMenuItem();
	    editMenu.add(jMenuItem6);
	    jMenuItem6.setAction(this.getAppActionMap().get("paste"));
	
	    jMenuItem7 = new JMenuItem();
	    editMenu.add(jMenuItem7);
	    jMenuItem7.setAction(this.getAppActionMap().get("delete"));
	
	    jMenu1 = new JMenu();
	    menuBar.add(jMenu1);
	    jMenu1.setName("jMenu1");
	
	    jMenuItem8 = new JMenuItem();
	    jMenu1.add(jMenuItem8);
	    jMenuItem8.setAction(this.getAppActionMap().get("spellCheck"));
	    jMenuItem8.setName("jMenuItem8");
	    
	    OptionsMenuItem = new JMenuItem();
	    jMenu1.add(OptionsMenuItem);
	    OptionsMenuItem.setAction(this.getAppActionMap().get("showOptions"));
	    OptionsMenuItem.setName("OptionsMenuItem");
	    
	    HelpjMenu = new JMenu();
	    menuBar.add(HelpjMenu);
	    HelpjMenu.setName("HelpjMenu");
	    
	    AboutMenuItem = new JMenuItem();
	    HelpjMenu.add(AboutMenuItem);
	    AboutMenuItem.setAction(this.getAppActionMap().get("openAbout"));
	    AboutMenuItem.setName("AboutMenuItem");
	    
	    HelpMenuItem = new JMenuItem();
	    HelpjMenu.add(HelpMenuItem);
	    HelpMenuItem.setAction(this.getAppActionMap().get("showHelp"));
	    HelpMenuItem.setName("HelpMenuItem");
	    
	 
	    // The frame has its menu bar but is not shown yet; openJournal shows it on its first call.
	    getMainFrame().setJMenuBar(menuBar);
	    
        if(logger.isDebugEnabled()){
        	logger.debug("Done setting up form, call show - secs: " + 
			   StringUtil.getTimeDifToNow(loadTime) );
        }
	    }
	    
	    @Override protected void ready() {
	    	// The framework calls ready after startup, and the journal picker opens right away.
	    	super.ready();
	    	
	        logger.debug("main size=" + getMainFrame().getSize());
	        if(logger.isDebugEnabled()){
	           logger.debug("Open Journal Select Dialog - secs: " + 
				   StringUtil.getTimeDifToNow(loadTime) );
	           }
	        openJournal() ;
		        
	        if(logger.isDebugEnabled()){
	        	logger.debug("Open Journal Loaded - secs: " + 
				   StringUtil.getTimeDifToNow(loadTime) );
	           }
	    }
	    
		/**
		 * @return the currentJournal
		 */
		Journal getCurrentJournal() {
			return currentJournal;
		}


		/**
		 * @param journal the journal to set as current, also passed on to the entry and journal views
		 */
		public void setCurrentJournal(Journal journal) {
			logger.debug("Journal Set");
			this.currentJournal = journal;
			entryPanel.setCurrentJournal(journal);
			journalPanel.setCurrentJournal(journal);
		}


		/*
	     * Actions
	     */
		private ActionMap getAppActionMap(){
			// The context builds this map from the methods annotated with @Action, keyed by method
			// name.
			return Application.getInstance().getContext().getActionMap(this) ;
		}
		
	    @Action
		public void spellCheck() {
	    	// A new checker is built on each call from the two dictionaries the background task
	    	// filled.
	    	final JTextComponentSpellChecker sc = new JTextComponentSpellChecker(dictionary, userDictionary, "Spellcheck");  
	    	
	    	// Runs on its own thread so the action returns at once. The description field is
	    	// checked first, then the entry text, and any exception is only printed.
	    	Thread t = new Thread(){@Override
				public void run() {
					try {
						sc.spellCheck(entryPanel.desc_textField);  
						sc.spellCheck(entryPanel.entry_textField);
					}
					catch(Exception e) {  
						e.printStackTrace(); 
					}  
	    		} 
	    	};
	    	t.start();
	    }
	    @Action
	    public void openJournal () {
	    	/*
	    	 *  launch journal select dialog
	    	 */
	       try {
	    	    // The dialog's constructor can throw DatabaseLockedException, which ends the app
	    	    // through errorExit.
	    	    SelectJournalDialog dialog = new SelectJournalDialog(getMainFrame(), firstRun);
	    	    // With application modality, setVisible below blocks until the dialog closes, so
	    	    // the log line after it runs only then.
	    	    dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	    	    dialog.pack();
	    	    dialog.setLocationRelativeTo(null);
	    	    // On the first call the frame is shown with topPanel as its content before the
	    	    // modal dialog blocks; clearing firstRun keeps later calls from showing it again.
	    	    if(firstRun) {show(topPanel) ; firstRun = false;}
	    	    dialog.setVisible(true);
	    	    
	    	    logger.debug("Open J done");
	       }catch (DatabaseLockedException e) {
	    	   errorExit();
	    	}
	    }
	    @Action
	    public void newJournal() {
	       try {
	    	   // Same modal dialog pattern as openJournal; a locked database ends the app.
	    	   NewJournalDialog dialog = new NewJournalDialog(getMainFrame());
	    	   dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	    	   dialog.pack();
	    	   dialog.setLocationRelativeTo(null);
	    	   dialog.setVisible(true);
	    	   
	       }catch (DatabaseLockedException e) {
		    	   errorExit();
		   }
	    }
	    @Action
	    public void deleteJournal() {
	    	// Preset to YES but read only after the confirm dialog replaces it.
	    	int result = JOptionPane.YES_OPTION ;
	    	if(currentJournal != null) {
	    	    result = JOptionPane.showConfirmDialog(getMainFrame(), "Delete Current Journal: " + currentJournal.getTitle() + "?", 
	    			"Delete Journal", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) ;
	    	    
	    	    if(result == JOptionPane.YES_OPTION) {
	    	    	// After the delete, setCurrentJournal(null) also clears the journal from both
	    	    	// views.
	    	    	JournalService.deleteJournal(currentJournal);
	    	    	setCurrentJournal(null);
	    	    }
	    	}else {
	    		JOptionPane.showMessageDialog(getMainFrame(), "No Journal has been loaded, can't delete.", "Can't Delete Journal", JOptionPane.INFORMATION_MESSAGE) ;  	
	    	}
	    }

	    @Action
	    public void changePassword() {
	    	if(currentJournal != null) {
	    	    PasswordChangeDialog dialog = new PasswordChangeDialog(getMainFrame());
	    	    dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	    	    dialog.pack();
	    	    dialog.setLocationRelativeTo(null);
	    	    dialog.setVisible(true);
	    	    // Nothing is changed when the dialog was cancelled.
	    	    if(!dialog.isCancel()) {
	    	    	Journal tmpJournal = 
	    	    		JournalService.updatePassword(currentJournal, 
	    	    				dialog.getOldPassword(), dialog.getNewPassword()) ;
	    	    	// updatePassword returns null when the old password does not match; otherwise
	    	    	// its result becomes the current journal. The views are not told of the new
	    	    	// object.
	    	    	if(tmpJournal == null) {
	    	    		JOptionPane.showMessageDialog(getMainFrame(), "Password has not been changed, old Password was incorrect.", "Incorrect Password", JOptionPane.INFORMATION_MESSAGE) ;
	    	    	}else {
	    	    		currentJournal = tmpJournal ;
	    	    	}
	    	    }
	    	}else {
	    		JOptionPane.showMessageDialog(getMainFrame(), "No Journal has been loaded, can't alter password.", "No Journal Loaded", JOptionPane.INFORMATION_MESSAGE) ;  	
	    	}	    
	    }
	    /*
	     * UI Actions for entry
	     */
	    @Action
	    public void saveEntry() {
	    	logger.debug("ENTER Save Entry");
	    	if(journalCheck()) {
	    		
	    		// The form's values are copied onto its current entry object before validation, so
	    		// a rejected save still leaves the edited values in the form.
	    		Entry tmpEntry = entryPanel.getCurrentEntry() ;

	    		if(tmpEntry == null) {
	    			logger.error("current Entry is NULL and should not be null!!");
	    		}
	    		if(logger.isDebugEnabled()){
                    logger.debug("[Entry} id=" + tmpEntry.getId() + " desc=" + tmpEntry.getDescription());
	    	    }		    	    
	    		tmpEntry.setCreateDate(entryPanel.getDateValue());
	    		tmpEntry.setDescription(entryPanel.getDescriptionValue());
	    		tmpEntry.setContent(entryPanel.getEntryValue());
	    		tmpEntry.setPrivateEntry(entryPanel.getPrivateValue());
	    		// Tags are first built from the typed names; they are looked up again by name just
	    		// before saving.
	    		tmpEntry.setTags(TagService.
	    				toTagSet(entryPanel.getTagValues()));
	    		
	    		entryPanel.setCurrentEntry(tmpEntry);
	    		
	    		// An entry not yet tied to a journal is attached to the current one.
	    		if(tmpEntry.getJournalId() == null){
	    			tmpEntry.setJournalId(currentJournal) ;
	    		}
	    		
	    		// An empty string means the entry passed every check.
	    		String errors = validateEntry(tmpEntry);
	    		
	    		if(logger.isDebugEnabled()) {
	    			if(currentJournal.getEntries() == null) {
	    				logger.debug("Entries are NULL");
	    			}else {
	    		    	logger.debug("entry ct=" + currentJournal.getEntries().size());
	    			}
	    		}
	    		if(errors.length() == 0) {
	    			logger.debug("Updating Entry..");
	    			logger.debug(entryPanel.getCurrentEntry());
	    			logger.debug("REconstituting Tags");
	    			try {
						// If the database is locked here the exception is swallowed and the tags
						// built earlier are kept.
						tmpEntry.setTags(TagService.
								getTagsByName(entryPanel.getTagValues()));
					} catch (DatabaseLockedException e) {
					}
	    			// saveEntry returns the id, which is used below to find the saved entry in the
	    			// reloaded journal.
	    			int id = JournalService.saveEntry(tmpEntry);
	    			
	    			try {
						// A locked database leaves the old journal in place; the lookup below then
						// searches its entries.
						currentJournal = JournalService.getJournal(currentJournal.getId());
					} catch (DatabaseLockedException e) {
					} ;
	    			// getEntry looks only among the entries of the journal as loaded, so it runs on
	    			// the reloaded journal, which holds the new entry.
	    			entryPanel.setCurrentEntry(JournalService.getEntry(currentJournal, id));
	    			journalPanel.setCurrentJournal(currentJournal);
	    			logger.debug("Entry Saved");
	    			if(currentJournal != null) {
	    			  JOptionPane.showMessageDialog(getMainFrame(), "Entry saved.", 
	    					  "Save Sucessful", JOptionPane.INFORMATION_MESSAGE) ;
	    			}
	    		}else {
	    			JOptionPane.showMessageDialog(getMainFrame(), errors, 
	    					"Journal Entry Error", JOptionPane.WARNING_MESSAGE) ;
	    		}
	    	}
	    }
	    
	    private String  validateEntry(Entry tmpEntry){
	    	// Every failed check adds its own message, so the user sees all problems at once. For
	    	// example, an empty description and a null date give both messages, the first ending
	    	// in a newline.
	    	StringBuilder errors = new StringBuilder() ;
	    	if(tmpEntry.getDescription() == null || tmpEntry.getDescription().length() <= 0) {
                errors.append("A Description must be provided for the Journal entry to be saved.\n") ;
                
	    	}
	    	if(tmpEntry.getCreateDate() == null) {
                errors.append("The date field can't be empty when saving the Journal entry, please provide a date.") ;
	    	}
	    	return errors.toString();
	    }

		protected EntryForm getEntryPanel() {
			return entryPanel;
		}


		@Action
	    public void deleteEntry() {
	    	if(journalCheck()) {
	    	   if(JOptionPane.showConfirmDialog(getMainFrame(), "Clear or Delete the current Entry?", 
	    			  "Delete Entry", JOptionPane.YES_NO_OPTION, 
	    			  JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                   // Only Yes continues; No or closing the dialog leaves the entry. An id
                   // above 0 marks an entry already stored. A new, unsaved entry is only cleared
                   // from the form.
                   if(entryPanel.getCurrentEntry().getId() > 0) {
                       // The entry is removed, then the journal is reloaded through
                       // setCurrentJournal so both views drop it.
                       JournalService.removeEntry(getCurrentJournal(), 
                    			entryPanel.getCurrentEntry());
                       try {
						setCurrentJournal(JournalService.getJournal(getCurrentJournal().getId()));
					} catch (DatabaseLockedException e) {
					}
                       if(logger.isDebugEnabled()){
                    	   logger.debug("Deleting entry id= " + entryPanel.getCurrentEntry().getId());
                       }
                   }
                   // The form's entry is reset whether the entry was stored or new.
                   entryPanel.setCurrentEntry(null) ;
	    	   }
	    	}
	    }
	    
	    @Action
	    public void moveEntry() {
	    	try {
	    	    // Opens the move dialog like the other dialogs; a locked database in its
	    	    // constructor ends the app.
	    	    MoveJournalEntryDialog dialog = new MoveJournalEntryDialog(getMainFrame());
	    	    dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	    	    dialog.pack();
	    	    dialog.setLocationRelativeTo(null);
	    	    dialog.setVisible(true);
	    	}catch (DatabaseLockedException e) {
	    		errorExit();
	    	}
	    	
	    }
	    @Action
	    public void newEntry() {
	    	if(journalCheck()) {
	    	    // Hands the form a null entry and switches to the entry card in case the journal
	    	    // list was showing.
	    	    entryPanel.setCurrentEntry(null) ;
	    	    showEntryView() ;
	    	}
	    }
	    @Action
	    public void showJournalEntries() {
	    	// Shows the journal view card; the current entry in the form is left as it is.
	    	viewCards.show(entryContainer, JOURNAL_PANEL) ;
	    	
	    }
	    @Action
	    public void showEntryView() {
	    	viewCards.show(entryContainer, ENTRY_PANEL) ;
	    }
	    
	    @Action
		public void exitApp() {
	    	// The backup must come first, because it writes BACKUP_LAST_DATE and BackupDir into
	    	// userPrefs, which the save then stores.
	    	doBackUp();
			this.saveUserPrefs();
	    	exit();
	    }

	    /*
	     * Misc UI
	     */
	    
	    private boolean journalCheck() {
	    	// Shows an error and returns false when no journal is open; callers then skip their
	    	// work.
	    	if(currentJournal == null) {
                JOptionPane.showMessageDialog(getMainFrame(), "You must first open or create a new Journal taking any action.", 
                		"No Open Journal", JOptionPane.ERROR_MESSAGE) ;	 
                return false;
	    	}
	    	return true;
	    }
	    
	    void saveUserPrefs(){
	       // Stores the whole map under USER_PREFS; a failed save is logged and printed but not
	       // rethrown.
	       LocalStorage storage = getContext().getLocalStorage();
	        try {
	        	logger.debug("save UserPrefs" + userPrefs);
	        	storage.save(userPrefs, USER_PREFS);
	        } catch (IOException e) {
	           logger.warn("Failed to save user preferences", e);
		       e.printStackTrace();
	        }
	    }
	    /*
	     * Help, about, options view
	     */
	    @Action
		public void openAbout() {
	    	   AboutDialog dialog = new AboutDialog(getMainFrame());
	    	   dialog.pack();
	    	   dialog.setLocationRelativeTo(null);
	    	   dialog.setVisible(true);
	    	   
		}
	    
	    @Action
	     public void showHelp(){
    		JOptionPane.showMessageDialog(getMainFrame(), "I know, no help. I am Sorry. \n\n" +
    				"It's not that I don't care, just programmers void writing help, " +
    				"it's in the genetic make up I'm sure.. \n\n" +
    				"Help is coming, probably in the next major release, if you want to write help, let me know!");
	    }
	    
	    @Action
	    public void showOptions(){
	    	// The options dialog is shown without an explicit modality type.
	    	OptionsDialog dialog = new OptionsDialog(getMainFrame());
 	        dialog.pack();
 	        dialog.setLocationRelativeTo(null);
 	        dialog.setVisible(true);
	    }
	    /**
	     * Init spell check by loading every entry of the default dictionary zip
	     * in the dict directory, then the user dictionary; a missing user
	     * dictionary is reset to the default location and created empty.
	     */
	    private void initDictionary() {
	    	try {
	    		File f = new File(DICTIONARY_DIR + File.separator + DICTIONARY_FILE);
	    		dictionary = new SpellDictionaryHashMap();
	    		
	    		if(f.exists()){
	    		   // Each entry in the zip is read as a word list and added to the same
	    		   // dictionary.
	    		   ZipFile zipFile = new ZipFile(f);
	    		   Enumeration<? extends ZipEntry> files = zipFile.entries();
	    		   while(files.hasMoreElements()){
	    		      ZipEntry zipEntry = files.nextElement() ;
	    			dictionary.addDictionary(
	    				     new InputStreamReader(zipFile.getInputStream(zipEntry))
	    				 ) ;
	    		   }
	    		   // The zip is closed only after every entry has been read.
	    		   zipFile.close() ;
	    		   
	    		   //set up user dictionary
	    		   File userDict = new File((String)userPrefs.get(UserOptionParams.UserDictionaryLoc.name()));
	    		   
	    		   if(logger.isDebugEnabled()) {
	               	 logger.debug("userDict=" + userDict) ;
	               }
	    		   
	    		   // If no user dictionary file exists, the preference is reset to the default
	    		   // path and an empty file is created there, which userDictionary then uses.
	    		   if(userDict.exists() && userDict.isFile()){
	    			   userDictionary = new SpellDictionaryHashMap(userDict) ;
	    		   }else {
	    			   // The preference is reset to the default path; createNewFile makes no
	    			   // change when that file already exists.
	    			   userPrefs.put(UserOptionParams.UserDictionaryLoc.name(),UserOptionParams.UserDictionaryLoc.defaultValue());
	    			   new File((String)UserOptionParams.UserDictionaryLoc.defaultValue()).createNewFile() ;
	    			   userDictionary = new SpellDictionaryHashMap(new File((String)UserOptionParams.UserDictionaryLoc.defaultValue())) ;
	    		   }
	    		}else {
	    			logger.warn("Dictionary Zip File is missing, can not run spell check!");
	    		}

	    	} catch (MalformedURLException e) {
	    		e.printStackTrace();
	    	} catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
   
	    }
	    
	    /**
	     * An inner class, so it calls the enclosing app's doBackUp and saveUserPrefs in the same
	     * order as exitApp.
	     */
	    class DragonflyCloseListener extends WindowAdapter {
            public void windowClosing(WindowEvent evt) {
            	super.windowClosing(evt) ;
            	doBackUp();
    			saveUserPrefs() ;
    		}
        }
	    
	    
	    /**
	     * A framework Task whose result is always null: doInBackground runs off the event thread,
	     * and the framework calls finished afterward.
	     */
	    class DictionaryLoaderTask extends Task<Object, Void> {

			/**
			 * Task this is done from the EDT but should execute asynchronously
			 */
			public DictionaryLoaderTask(Application app) {
				super(app);
			}

			@Override
			protected void finished() {
				super.finished();
				logger.debug("finished DictionaryLoaderTask") ;
			}
			
			
		    /** 
		     * run the dictionary load. 
		     */
			protected Object doInBackground() throws Exception {
				Date taskStartTime = new Date() ;
               logger.debug("Dictionary Task Running") ;
               // Runs on the worker thread, so initDictionary reads and may change userPrefs off
               // the event thread.
               initDictionary() ;
			     if(logger.isDebugEnabled()) {
			       logger.debug("Dictionary Task Running secs:" + 
				            StringUtil.getTimeDifToNow(loadTime, taskStartTime)) ;
			      }
			   return null;
			 }

		}
	    /**
	     * Backup schedules read by doBackUp from the BackupSch preference.
	     */
	    public enum BackupSchedules{
        	On_Close,
        	Weekly,
        	Prompt_on_Close,
        	Never ;
        	
        	@Override
        	public String toString() {
        		// Gives the display form with spaces: Prompt_on_Close becomes "Prompt on Close".
        		return this.name().replaceAll("_", " ") ;      	
        	}
        	
        	/**
        	 * Matches name() exactly, underscores included, so getByName("Prompt on Close") finds
        	 * nothing and returns Never; any unknown or null name also gives Never.
        	 */
        	public static BackupSchedules getByName(String name) {
        		for(int i = 0 ; i < values().length ; i++) {
        			if(values()[i].name().equals(name)){
        				return values()[i];
        			}
        		}
        		 return Never ; 
        	}
        }
	    
	    private void doBackUp() {
	    	// Read as a GregorianCalendar; only the Weekly case uses it.
	    	Calendar lastBackup = (GregorianCalendar)userPrefs.get(
	    			        UserOptionParams.BACKUP_LAST_DATE.name());
	    	BackupSchedules backupSchedule ;
	    	
	    	// A stored value that is not a BackupSchedules makes the cast throw, and the schedule
	    	// falls back to Never.
	    	try{
	    	    backupSchedule = (BackupSchedules)userPrefs.get(
	    			UserOptionParams.BackupSch.name()) ;
	    	}catch (Exception e) {
	    		backupSchedule = BackupSchedules.Never ;
			}
	    	boolean doBackUp = false ;
	    	// Never, like any unlisted value, leaves doBackUp false.
	    	switch (backupSchedule) {
	    	  case On_Close:
	    		  doBackUp = true ;
	    		  break ;
	    	  case Weekly:
	    		  // Due once now is at or past the last backup plus seven days. For example, a
	    		  // last backup on the 1st at 9:00 gives the 8th at 9:00; closing on the 8th at
	    		  // 8:59 skips the backup.
	    		  Calendar now = GregorianCalendar.getInstance() ;
	    		  Calendar nextBackup = (Calendar) lastBackup.clone() ;
	    		  nextBackup.add(Calendar.DATE, 7);
	    		  if(!now.before(nextBackup)) {
	                 doBackUp = true ;
	              }
	    		  break ;
	    	  case Prompt_on_Close :
	    		  // 0 is YES_OPTION; No or closing the dialog skips the backup.
	    		  doBackUp = JOptionPane.showConfirmDialog(getMainFrame(), 
	    			  "Back up your Data?", "Backup Dragonfly Journal", JOptionPane.YES_NO_OPTION
	    			  ) == 0 ;
	    		  break ;
	    	}
	    	if(doBackUp) {	
	    		// The default target is Dragonfly_Backup in the user's home directory; a stored
	    		// BackupDir longer than one character replaces it.
	    		String backupLoc = System.getProperty("user.home");
	    		logger.debug("Default Home Dir=" + backupLoc) ;
	    		String lastBackupDir = (String)userPrefs.get(
                                 UserOptionParams.BackupDir.name()) ;
	    		File backupDir = new File(backupLoc + File.separator +
	    					"Dragonfly_Backup");
	    		if(lastBackupDir != null && lastBackupDir.length() > 1) {
	               backupDir = new File(lastBackupDir) ;
	    		}
	    		
	    		// Creates the backup directory and any missing parents.
	    		if(!backupDir.exists()) {
	    			backupDir.mkdirs() ;
	    		}
	    		// Only the names directly in the database directory are listed; each one is copied
	    		// one character at a time into a file of the same name, overwriting it.
	    		File journalDir = 
	    			new File((String)userPrefs.get(UserOptionParams.DatabaseLocation.name()));

	    		
	    		for(String fileName: journalDir.list()) {
	    			File backupFile = new File(backupDir.getAbsolutePath()
	    					+ File.separator + fileName) ;
	    			File tmpJFile = new File(journalDir.getAbsolutePath()
	    					+ File.separator + fileName) ;
	    			logger.debug("backing up file :" + tmpJFile +
	    					 "\ntto:" + backupFile) ;
	    			FileReader fbuffer = null ;
	    			FileWriter fWriter = null ;
	    			try{
	    				int c ;
	    				fbuffer = new FileReader(tmpJFile) ;
	    				 fWriter = new FileWriter(backupFile);
	    				while ((c=fbuffer.read())!=-1) {  
	    				   fWriter.write(c); 
	    				 }
	    				fbuffer.close() ;
	    				fWriter.close() ;
	    			}catch (FileNotFoundException e) {
	    				// A failed file is logged and the loop goes on with the next one.
	    				logger.error("Could not back up data file:" + tmpJFile, e) ;
	    			}catch (IOException e) {
	    				logger.error("Could not back up data file:" + tmpJFile, e) ;
					}finally{
						try {
							if(fbuffer != null) fbuffer.close();
							if(fWriter != null) fWriter.close();
						} catch (IOException e) {
						}
					}
	    		}
	    		
	    		// The date and directory are recorded even if some files failed; they stay in
	    		// memory until saveUserPrefs runs.
	    		userPrefs.put(UserOptionParams.BACKUP_LAST_DATE.name(),
	    				      GregorianCalendar.getInstance()) ;
	    		userPrefs.put(UserOptionParams.BackupDir.name(), 
	    				      backupDir.getAbsolutePath()) ;

	    	}
	    }
	    private void configureApplication(boolean resetPrefs) {
	    	LocalStorage storage = getContext().getLocalStorage();
	        try {
	        	// From Java 9 on, XMLEncoder can't read the time zone of a GregorianCalendar (its
	        	// class is not exported), and LocalStorage then refuses to save the prefs. The
	        	// calendar in the prefs is kept by its time alone. The bean info is cached per
	        	// thread group, so this runs on the event thread, where the prefs are saved.
	        	for (PropertyDescriptor pd : Introspector.getBeanInfo(GregorianCalendar.class).getPropertyDescriptors()) {
	        		if (pd.getName().equals("timeZone")) pd.setValue("transient", Boolean.TRUE);
	        	}
	        	// A null result (no prefs file, or one that can't be read) or the reset-prefs flag
	        	// rebuilds every option from the enum defaults and saves them.
	        	try {
	        		// Raw cast of whatever LocalStorage returns; a failed load is logged and
	        		// leaves userPrefs as it was.
	        		userPrefs = (HashMap)storage.load(USER_PREFS);
	        	} catch (Exception e) {
	        		logger.error("Exception while opening the App User Prefs file", e) ;
	        	}
                if(userPrefs == null || resetPrefs) {
                	setUpUserPrefs(storage) ;
                }
                
                // Also runs after a fresh setup, where the version already matches and nothing
                // changes.
                mergeOldUserPrefs(storage) ;
                
	        	if(logger.isDebugEnabled()) {
	        		logger.debug("UserPref settings"  + userPrefs) ;
	        	}
			} catch (IOException | IntrospectionException e) {
				logger.error("Exception while opening the App User Prefs file", e) ;		
			}
			/*
			 *  load database path and check to make sure db files exist, 
			 *  if they don't or the db directory doesnt exist
			 *  build an empty database
			 */
            File journalDBLoc = new File(
    				userPrefs.get(UserOptionParams.DatabaseLocation.name()).toString()) ;
			
			// A missing or empty database directory is created and filled with the empty database
			// script.
			if(!journalDBLoc.exists() || journalDBLoc.listFiles().length == 0) {
				journalDBLoc.mkdirs() ;
				if(logger.isDebugEnabled()){
					logger.info("DB location missing -  " + journalDBLoc.getAbsolutePath()); 
				}
				   buildDatabase();
			}
			
	    }

	    private void setUpUserPrefs( LocalStorage storage) throws IOException {
	    	// Replaces the map outright, so a reset discards every stored value; the defaults are
	    	// saved at once.
	    	userPrefs = new HashMap<String, Object>();
        	for(UserOptionParams uop : UserOptionParams.values()) {
                userPrefs.put(uop.name(), uop.defaultValue()) ;
        	}
        	storage.save(userPrefs, USER_PREFS);

	    }
	    
	    //we need to check to see if other prefs need to be saved out
	    private void mergeOldUserPrefs( LocalStorage storage) throws IOException {
	    	// Only a stored version different from the default triggers the merge. For example,
	    	// prefs at version "2" without LookAndFeel get "nimbus" and version "3", while
	    	// existing values are kept.
	    	if(!UserOptionParams.UserPrefsVersion.defaultValue().equals(
	    		userPrefs.get(UserOptionParams.UserPrefsVersion.name())))
	    	{
	    		userPrefs.put(UserOptionParams.UserPrefsVersion.name(),
	    				UserOptionParams.UserPrefsVersion.defaultValue());
	        	for(UserOptionParams uop : UserOptionParams.values()) {
	        		if(! userPrefs.containsKey(uop.name())) {
                        userPrefs.put(uop.name(), uop.defaultValue()) ;
	        		}
	        	}
	        	// The merged map is saved right away.
	        	storage.save(userPrefs, USER_PREFS);
	    	}
	    }
	    
	    /**
	     * Displays the database error message and exits the application.
	     */
       public void errorExit() {
    	   
    	   JOptionPane.showMessageDialog(getMainFrame(),
    			   dbErrorMsg, 
    			   dbErrorMsgTitle,
    			   JOptionPane.ERROR_MESSAGE) ;
	   	   // Goes through exitApp, so the backup and prefs save still run before exit.
	   	   exitApp() ;
	   }

	   /**
	    * Copies the bundled empty database script into the database location.
	    */
	   private void buildDatabase(){
			   logger.info("Building Database...");		   
               // Copies the script bundled beside this class into DatabaseLocation as
               // Journals.script.
               AppIOUtil.outputFileFromAppPath(getClass(), "resources/database/Journals.script", 
            		   (String)userPrefs.get(UserOptionParams.DatabaseLocation.name()) +
            		   File.separator + "Journals.script" ) ;
	   }
	   
    /**
     * Each constant's name is its key in userPrefs. A renamed or new constant gets its default
     * only when UserPrefsVersion changes, so raise that version along with such a change.
     */
    protected enum UserOptionParams {
        	
        	UserPrefsVersion ("3"),
        	UserDictionaryLoc ("dict/user.0"),
        	DatabaseLocation( "data" ),
            EntryAlwaysPrivate( "true" ),
            LookAndFeel("nimbus"),
            BackupDir(""),
            /**
             * Stored as the enum object itself; doBackUp casts it back.
             */
            BackupSch(BackupSchedules.Never),
            /**
             * Evaluated once when the enum class initializes, so fresh prefs record startup time
             * as the last backup and a Weekly schedule first fires seven days later.
             */
            BACKUP_LAST_DATE(GregorianCalendar.getInstance())
            ;

             private final Object defaultValue;

             UserOptionParams(Object defaultValue ) {
                                this.defaultValue = defaultValue ;			
            }

             public  Object defaultValue() {
                  return defaultValue ;
            }
        }

	public List<Journal> getJournalList() {
		return journalList;
	}
	
}

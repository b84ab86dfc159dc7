/*
 * Runs the program as its own JVM process, with the test classpath and a user.home inside a fresh
 * folder, and checks what it prints, its exit code and the prefs file it leaves behind. run()
 * starts the process and returns its merged output followed by an "EXIT n" line. fresh() clears a
 * folder so earlier runs leave nothing behind. prefs() decodes the UserPrefs map that the child
 * wrote under that home folder. Some tests run the child twice in one folder, so the second run
 * sees the database, backups and prefs left by the first.
 */
package org.cydetix.pj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.cydetix.pj.DragonflyJournal.BackupSchedules;
import org.cydetix.pj.DragonflyJournal.UserOptionParams;
import org.cydetix.pj.service.JournalService;
import org.cydetix.pj.util.AppIOUtil;
import org.junit.Test;

/**
 * J2, J15, J18 and J20: the program started as a process of its own, as a user starts it, in a
 * folder of its own under target/.
 */
public class ProgramRunTest {

	/** Runs the main class in the folder, with user.home inside it; returns its output and exit code. */
	static String run(File dir, String mainClass, String... args) throws Exception {
		// ProcessBuilder.directory needs a folder that exists, or start() throws an IOException.
		dir.mkdirs();
		List<String> command = new ArrayList<String>();
		// The child uses the same Java installation as the tests, so it loads the same classes
		// from the shared class path.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		// The child's home points into the folder, so its .DragonflyJournal prefs land in
		// dir/home, where prefs() reads them, and not in the real home folder.
		command.add("-Duser.home=" + new File(dir, "home").getAbsolutePath());
		command.add(mainClass);
		for (String arg : args) {
			command.add(arg);
		}
		// Standard error is merged into the output, so log lines such as "DEBUG SQL" can be
		// matched in the returned text.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// All output is read before waitFor(), so a child that writes a lot does not block on a
		// full pipe while the test waits for it to exit.
		String output = new String(process.getInputStream().readAllBytes());
		// The exit code goes on its own last line, so a clean exit shows as the text ending with
		// "EXIT 0".
		return output + "\nEXIT " + process.waitFor();
	}

	private static File fresh(String name) throws Exception {
		// The folder sits beside the working directory. It is deleted here but not created; run()
		// creates it.
		File dir = new File("..", name).getCanonicalFile();
		Ui.delete(dir);
		return dir;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> prefs(File dir) throws Exception {
		// The child keeps its prefs at this path under its user.home. The decoder is closed by
		// try-with-resources.
		try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(new File(dir, "home/.DragonflyJournal/UserPrefs")))) {
			return (Map<String, Object>) decoder.readObject();
		}
	}

	@Test
	public void commandLineWords() throws Exception {
		File dir = fresh("words");
		String help = run(dir, DragonflyJournal.class.getName(), "help");
		assertTrue(help.startsWith("usage: DragonflyJournal [help|debug_all|debug|show_sql|reset-prefs]"));
		assertTrue(help.endsWith("EXIT 0"));

		// With debug_all, the launch, the entry dump and the SQL insert all appear in the log.
		// After the write run, the saved schedule must be On_Close.
		String debugAll = run(dir, ChildApp.class.getName(), "write", "debug_all");
		assertTrue(debugAll, debugAll.contains("DEBUG DragonflyJournal - Launching"));
		assertTrue(debugAll, debugAll.contains("DEBUG DragonflyJournal - [Entry]\n\t id=0 Descriptionkept entry"));
		assertTrue(debugAll, debugAll.contains("DEBUG SQL - insert into Entry"));
		assertEquals(BackupSchedules.On_Close, prefs(dir).get(UserOptionParams.BackupSch.name()));

		// A second run in the same folder with reset-prefs reports the default schedule Never and
		// an empty backup folder. It shows no DEBUG lines, because debug_all is not passed this
		// time.
		String reset = run(dir, ChildApp.class.getName(), "read", "reset-prefs");
		assertTrue(reset, reset.contains("PREFS Never | \n"));
		assertTrue(reset, !reset.contains("DEBUG"));
	}

	@Test
	public void optionsBackupAndEntriesLastAfterExit() throws Exception {
		File dir = fresh("exit");
		String written = run(dir, ChildApp.class.getName(), "write");
		assertTrue(written, written.endsWith("EXIT 0"));
		// The first run's backup time is kept so the second run can be shown to back up again.
		Calendar firstBackup = (Calendar) prefs(dir).get(UserOptionParams.BACKUP_LAST_DATE.name());
		assertTrue(new File(dir, "backups/Journals.script").isFile());

		String read = run(dir, ChildApp.class.getName(), "read");
		assertTrue(read, read.contains("LOOK CDE/Motif"));
		assertTrue(read, read.contains("PREFS On Close | " + new File(dir, "backups").getPath()));
		assertTrue(read, read.contains("ENTRIES [kept entry]"));
		assertTrue(read, read.endsWith("EXIT 0"));
		// The read run also backs up on its close, so the recorded backup time moves past the
		// first one.
		assertTrue(((Calendar) prefs(dir).get(UserOptionParams.BACKUP_LAST_DATE.name())).after(firstBackup));

		// A prefs file that can't be read gives the defaults, and the entries are still there.
		Files.write(new File(dir, "home/.DragonflyJournal/UserPrefs").toPath(), new byte[0]);
		// With the prefs file emptied, the child falls back to the defaults but still finds the
		// saved entry in the database.
		read = run(dir, ChildApp.class.getName(), "read");
		assertTrue(read, read.contains("PREFS Never | \n"));
		assertTrue(read, read.contains("ENTRIES [kept entry]"));
	}

	@Test
	public void aSecondCopyOnTheSameDatabaseShowsTheErrorAndExits() throws Exception {
		// This JVM already runs the program in the working directory, so a child started in that
		// same folder finds the database in use. The child must show the error and exit with code
		// 0.
		Ui.launch();
		String second = run(new File(".").getAbsoluteFile(), ChildApp.class.getName(), "locked");
		assertTrue(second, second.contains("MESSAGE The journal database could not be opened."));
		assertTrue(second, second.endsWith("EXIT 0"));
		// The first copy must still create journals and save entries after the second copy has
		// failed.
		Ui.newJournal("Still here", "s");
		assertEquals("Entry saved.", Ui.saveNewEntry("first copy goes on", "", false));
		assertEquals("Still here", JournalService.getJournal(Ui.app().getCurrentJournal().getId()).getTitle());
	}

	@Test
	public void developerMainsShowTheirWidgets() throws Exception {
		File dir = fresh("mains");
		// The bundled Journals.script is copied into data/ before the developer mains run.
		new File(dir, "data").mkdirs();
		AppIOUtil.outputFileFromAppPath(DragonflyJournal.class, "resources/database/Journals.script",
				new File(dir, "data/Journals.script").getPath());
		String out = run(dir, ChildApp.class.getName(), "mains");
		for (String widget : new String[] { "RoundedLabel", "TagSelectionLabel", "TagGroup", "TagSelector", "AboutDialog" }) {
			assertTrue(out, out.contains("SHOWN " + widget + " " + widget + "=true"));
		}
		assertTrue(out, out.contains("Journal id=1 title=New Add Jnl"));
		assertTrue(out, out.contains("\t[Entry] id=1 date="));
		assertTrue(out, out.contains("SHOWN NewJournalDialog SelectJournalDialog=true [New Add Jnl]"));
		// After the mains run, data/test.script must be byte for byte the same as the copied
		// Journals.script.
		assertEquals(new String(Files.readAllBytes(new File(dir, "data/Journals.script").toPath())),
				new String(Files.readAllBytes(new File(dir, "data/test.script").toPath())));
		assertTrue(out, out.endsWith("EXIT 0"));
	}
}

package pscs;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Test support: the simulated supply of stubs/ on a free port, and the program started as a user
 * starts it, with a connection list whose one entry points at that supply. The files the program
 * rewrites are put back on close. Needs a DISPLAY (Xvfb).
 */
final class Sim implements AutoCloseable {
	static final Path[] FILES = { Path.of("src/connectInfo.txt"), Path.of("src/pscs0.properties"),
			Path.of("src/languageConfig.properties") };
	/** The entry of the shipped src/connectInfo.txt (the README's simulated supply, on 5555). */
	static final String SHIPPED = "Simulator\tSDP-3618\t\tEthernet\t127.0.0.1\t5555\t\t0\n";
	final Process proc;
	final String model;
	final int port;
	final List<byte[]> saved = new ArrayList<>();
	FrmPSCS frm;

	/** Starts `java stubs/PsSim.java model port opts…` and waits until it listens. */
	Sim(String model, String... opts) throws Exception {
		this.model = model;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"stubs/PsSim.java", model, "" + port));
		cmd.addAll(Arrays.asList(opts));
		// its output goes to a file: written into the test JVM's stdout it would cut into surefire's channel
		proc = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(new File("target/sim-" + model + "-" + port + ".log")).start();
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				assertTrue(i < 150, "simulated supply did not start");
				Thread.sleep(100);
			}
		}
		for (Path p : FILES)
			saved.add(Files.readAllBytes(p));
	}

	/** Starts the program with its Runner on a list holding this supply and waits for the link. */
	FrmPSCS start() throws Exception {
		return start("Sim\t" + model + "\t\tEthernet\t127.0.0.1\t" + port + "\t\t0\n");
	}

	/** The same on the given connection list (lines of src/connectInfo.txt); its first entry is chosen. */
	FrmPSCS start(String list) throws Exception {
		Files.writeString(FILES[0], list);
		Files.writeString(FILES[1], "CONNECTNAME=" + list.split("\t")[0] + "\n");
		frm = new FrmPSCS(true);
		edt(() -> frm.setVisible(true));
		waitFor(() -> frm.app.ConnectOK, 20000);
		return frm;
	}

	/** Polls the condition on the Swing thread until it holds or the time is up. */
	static void waitFor(BooleanSupplier f, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		boolean[] r = { false };
		while (true) {
			edt(() -> r[0] = f.getAsBoolean());
			if (r[0])
				return;
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/** Runs the action on the Swing thread, as a user's click does; fails showing that thread if it is stuck. */
	static void edt(Runnable r) throws Exception {
		FutureTask<Void> task = new FutureTask<>(r, null);
		SwingUtilities.invokeLater(task);
		try {
			task.get(60, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw (Exception) e.getCause();
		} catch (TimeoutException e) {
			ThreadInfo[] all = ManagementFactory.getThreadMXBean().dumpAllThreads(true, true);
			StringBuilder b = new StringBuilder("the Swing thread is stuck:\n");
			for (ThreadInfo t : all)
				if (t.getThreadName().startsWith("AWT-EventQueue"))
					for (ThreadInfo o : all) // it, and the thread holding the lock it waits for
						if (o == t || o.getThreadId() == t.getLockOwnerId())
							b.append(o);
			fail(b.toString());
		}
	}

	@Override
	public void close() throws Exception {
		try {
			if (frm != null) {
				frm.app.isRunnerAutoAccess = false; // the Runner idles from here on
				edt(frm::dispose);
			}
		} finally {
			proc.destroy();
			for (int i = 0; i < FILES.length; i++)
				Files.write(FILES[i], saved.get(i));
		}
	}
}

package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * data.integrality.check=true. The first start stores the digests, a start with the same
 * credentials passes, one with a changed password is caught (ECP.1001, then the listener throws and the start fails).
 */
public class DataIntegralityCheckTest {

	private static final File DIR = new File("target/data-integrality");

	@Test
	public void unchangedPassesChangedIsCaught() throws Exception {
		DIR.mkdirs();
		File store = new File(DIR, "check/data.integrality.txt");
		store.delete();
		File config = new File(DIR, "conf/app.properties");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), "jdbc.username=sa\n".getBytes(StandardCharsets.UTF_8));

		assertTrue(run(store, config, "abc").contains("CHECK PASSED"));
		assertTrue(store.exists());
		// the record holds the SM3 digest (hex) of each setting, not the value: SM3("abc") is the standard's sample
		String record = new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8);
		assertTrue(record, record.contains("\"jdbc.password\":\"66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0\""));
		assertTrue(run(store, config, "abc").contains("CHECK PASSED"));
		String changed = run(store, config, "pw-two");
		assertFalse(changed, changed.contains("CHECK PASSED"));
		assertTrue(changed, changed.contains("【jdbc.password】"));
		assertFalse(changed, changed.contains("【jdbc.username】"));
	}

	private static String run(File store, File config, String password) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Dfile.encoding=UTF-8");
		command.add("-Ddata.integrality.check=true");
		command.add("-Ddata.integrality.path=" + store.getAbsolutePath());
		command.add("-Dspring.config.location=" + config.getAbsolutePath());
		command.add("-Djdbc.username=sa");
		command.add("-Djdbc.password=" + password);
		command.add("-Djdbc.url=jdbc:h2:mem:ECP_CHECK");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(IntegralityCheckMain.class.getName());
		File out = new File(DIR, "run.log");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
		process.waitFor();
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}
}

/*
 * Checks that ConsoleUI.handleFolder rebuilds the source folder's subfolders under both the
 * temporary and target roots, named after the source folder, while a text file is neither copied
 * nor logged.
 */
package calvaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsoleUITest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void handleFolderMirrorsTheTreeAndLeavesTextFilesOut() throws Exception {
		File source = tmp.newFolder("photos");
		new File(source, "sub").mkdir();
		Files.write(new File(source, "note.txt").toPath(), "hello".getBytes("UTF-8"));
		File tmpRoot = tmp.newFolder("tmp");
		File targetRoot = tmp.newFolder("target");

		ConsoleUI.handleFolder(source.getPath(), tmpRoot.getPath(), targetRoot.getPath());

		for (File root : new File[] { tmpRoot, targetRoot }) {
			assertTrue(new File(root, "photos" + File.separator + "sub").isDirectory());
			// Only sub may be there, so note.txt was not carried over.
			assertEquals(1, new File(root, "photos").list().length);
		}
		assertFalse(LogUtil.findPiclog(source.getPath(), "note.txt"));
		// findPiclog sees only status "1"; this direct query shows that no row of any status was
		// written.
		assertNull(PipelineRulesTest.status(source, "note.txt"));
	}
}

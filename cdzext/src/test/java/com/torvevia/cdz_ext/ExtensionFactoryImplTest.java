/*
 * Runs ExtensionFactoryImpl against descriptor files that each test writes into a temporary
 * folder. Each test builds a new factory after writing its files. setUp points the two
 * class-folder system properties at the parents of the lib and shared folders, so
 * $(CLASSES_DIR)lib and $(COMMON_CLASSES_DIR)shared resolve to _lib and _shared, as the URL
 * asserts expect. Extensions created from RecordingExtension report the context class loader they
 * were built under. That lets tests compare loaders per extension, per file, and against the
 * factory's own loader.
 */
package com.torvevia.cdz_ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ExtensionFactoryImpl used as a library, on descriptors of the test's.
 */
public class ExtensionFactoryImplTest
{
	/**
	 * The class is given by name, as a descriptor would give it, so the factory has to load it
	 * itself.
	 */
	private static final String POJO = "com.torvevia.cdz_ext.AbstractExtension";
	private static final String RECORDING = RecordingExtension.class.getName();

	/** Keeps the class loader that the container made current while creating it: the extension's own. */
	public static class RecordingExtension extends AbstractExtension
	{
		/**
		 * A field initializer runs inside the constructor, so this captures the context loader
		 * that is current while the factory creates the instance.
		 */
		final ClassLoader loader = Thread.currentThread().getContextClassLoader();
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File _dir;
	private File _lib;
	private File _shared;

	@Before
	public void setUp() throws Exception
	{
		// A new folder per test, so descriptors from one test never reach another.
		_dir = tmp.newFolder("descriptors");
		_lib = tmp.newFolder("classes", "lib");
		_shared = tmp.newFolder("common", "shared");
		// These are process-wide properties. They stay set after the test and are overwritten by
		// the next setUp.
		System.setProperty("bo_cluster.classes_dir", _lib.getParent());
		System.setProperty("bo_cluster.common_classes_dir", _shared.getParent());
	}

	private void write(String fileName, String body) throws Exception
	{
		// Every file gets the extensions root element, so the body can hold extensions and
		// container or classpath elements side by side.
		Files.writeString(new File(_dir, fileName).toPath(), "<extensions>" + body + "</extensions>");
	}

	private static String extension(String name, String className, String more)
	{
		// The version is always 1.0 and there is a single pojo entry point. Any extra child
		// element, such as a classpath, goes inside the extension element.
		return "<extension name=\"" + name + "\" version=\"1.0\"><entrypoint type=\"pojo\" class=\"" + className + "\"/>"
				+ more + "</extension>";
	}

	private ExtensionFactoryImpl factory() throws Exception
	{
		return new ExtensionFactoryImpl(_dir.getPath(), ExtensionEntryPointType.POJO_ENTRY_POINT);
	}

	private static ClassLoader loaderOf(IExtensionFactory factory, String name) throws Exception
	{
		// The cast needs the descriptor to name RECORDING; any other class would fail here with
		// ClassCastException.
		return ((RecordingExtension) factory.createExtension(name, "1.0")).loader;
	}

	private static URL url(File file) throws Exception
	{
		return file.toURI().toURL();
	}

	@Test
	public void createsThePojoWithItsNameAndVersion() throws Exception
	{
		// Files named with the webi_java_ext_ prefix are read; other.xml in a later test shows
		// that a different name is ignored.
		write("webi_java_ext_a.xml", extension("alpha", POJO, ""));

		IExtension extension = factory().createExtension("alpha", "1.0");

		assertEquals(AbstractExtension.class, extension.getClass());
		assertEquals("alpha", extension.getExtensionProperties().getName());
		assertEquals("1.0", extension.getExtensionProperties().getVersion());
	}

	@Test
	public void unknownNameOrVersionGivesCreationError() throws Exception
	{
		write("webi_java_ext_a.xml", extension("alpha", POJO, ""));
		ExtensionFactoryImpl factory = factory();

		// A known name with an unknown version, and an unknown name with a known version, both
		// give major 2 and minor 2.
		for (String[] unknown : new String[][] { { "alpha", "2.0" }, { "beta", "1.0" } })
		{
			try
			{
				factory.createExtension(unknown[0], unknown[1]);
				fail("created " + unknown[0] + " " + unknown[1]);
			}
			catch (ExtensionManagementException e)
			{
				assertEquals(2, e.getMajorCode());
				assertEquals(2, e.getMinorCode());
			}
		}
	}

	@Test
	public void listsEveryExtensionOfEveryDescriptorFileAndItsContainerProperties() throws Exception
	{
		// Of the four properties, the one with an empty name, the one with an empty value and the
		// one with no name are dropped. So file a gives only k1, file b adds k3, and the map
		// asserted below has two entries.
		write("webi_java_ext_a.xml", extension("alpha", POJO, "") + extension("beta", POJO, "")
				+ "<container><property name=\"k1\" value=\"v1\"/><property name=\"\" value=\"x\"/>"
				+ "<property name=\"k2\" value=\"\"/><property value=\"y\"/></container>");
		write("webi_java_ext_b.xml", extension("gamma", POJO, "")
				+ "<container><property name=\"k3\" value=\"v3\"/></container>");
		// Its extension, ignored, is missing from the name set, because only the prefixed files
		// are read.
		write("other.xml", extension("ignored", POJO, ""));
		ExtensionFactoryImpl factory = factory();

		Set<String> names = new HashSet<String>();
		for (Iterator i = factory.getSupportedExtensions().iterator(); i.hasNext();)
			names.add(((ExtensionProperties) i.next()).getName());
		assertEquals(Set.of("alpha", "beta", "gamma"), names);
		assertEquals(Map.of("k1", "v1", "k3", "v3"), factory.getConfigurationProperties());
	}

	@Test
	public void entryPointTypesMatchIgnoringCase() throws Exception
	{
		// POJO and Corba match their types despite the case. The type other matches neither, so
		// both class names of odd stay empty strings.
		write("webi_java_ext_a.xml",
				"<extension name=\"upper\" version=\"1.0\"><entrypoint type=\"POJO\" class=\"" + POJO + "\"/>"
				+ "<entrypoint type=\"Corba\" class=\"x.Corba\"/></extension>"
				+ "<extension name=\"odd\" version=\"1.0\"><entrypoint type=\"other\" class=\"" + POJO + "\"/></extension>");
		ExtensionFactoryImpl factory = factory();

		ExtensionProperties upper = factory.createExtension("upper", "1.0").getExtensionProperties();
		assertEquals("x.Corba", upper.getCorbaEntryPointClassName());
		// This relies on getSupportedExtensions keeping descriptor order, so the second entry is
		// odd.
		Iterator i = factory.getSupportedExtensions().iterator();
		i.next();
		ExtensionProperties odd = (ExtensionProperties) i.next();
		assertEquals("", odd.getPojoEntryPointClassName());
		assertEquals("", odd.getCorbaEntryPointClassName());
	}

	@Test
	public void classpathGivesEachExtensionALoaderOverItsResolvedEntries() throws Exception
	{
		// The first classpath has three entries, but only two URLs come out, in order: the missing
		// entry is dropped. The second extension names the same folder but still gets a loader of
		// its own.
		write("webi_java_ext_a.xml",
				extension("first", RECORDING, "<classpath>$(CLASSES_DIR)lib;$(COMMON_CLASSES_DIR)shared;missing</classpath>")
				+ extension("second", RECORDING, "<classpath>$(CLASSES_DIR)lib</classpath>"));
		ExtensionFactoryImpl factory = factory();

		ClassLoader first = loaderOf(factory, "first");
		assertArrayEquals(new URL[] { url(_lib), url(_shared) }, ((URLClassLoader) first).getURLs());
		// An extension loader delegates to the factory loader, not to the application loader.
		assertSame(factory.getExtensionFactoryClassLoader(), first.getParent());
		assertNotSame(first, loaderOf(factory, "second"));
	}

	@Test
	public void globalClasspathGivesTheExtensionsOfItsFileOneLoader() throws Exception
	{
		// A global_classpath gives every extension in the same file one shared loader over its
		// entries. That loader replaces first's own classpath, since missing would add nothing
		// anyway. third, in another file, gets its own loader even though its path is the same.
		write("webi_java_ext_a.xml", extension("first", RECORDING, "<classpath>missing</classpath>")
				+ extension("second", RECORDING, "") + "<global_classpath>$(COMMON_CLASSES_DIR)shared</global_classpath>");
		write("webi_java_ext_b.xml", extension("third", RECORDING, "<classpath>$(COMMON_CLASSES_DIR)shared</classpath>"));
		ExtensionFactoryImpl factory = factory();

		ClassLoader shared = loaderOf(factory, "first");
		assertArrayEquals(new URL[] { url(_shared) }, ((URLClassLoader) shared).getURLs());
		assertSame(shared, loaderOf(factory, "second"));
		assertNotSame(shared, loaderOf(factory, "third"));
	}

	@Test
	public void extensionFactoryClasspathsOfEveryFileMakeTheFactoryLoader() throws Exception
	{
		// The empty entry between the two semicolons is skipped. lib appears in both files but
		// gives one URL, so the factory loader has exactly two URLs in no fixed order.
		write("webi_java_ext_a.xml", "<extension_factory_classpath>$(CLASSES_DIR)lib;;$(COMMON_CLASSES_DIR)shared</extension_factory_classpath>");
		write("webi_java_ext_b.xml", "<extension_factory_classpath>$(CLASSES_DIR)lib</extension_factory_classpath>");

		URL[] urls = ((URLClassLoader) factory().getExtensionFactoryClassLoader()).getURLs();

		assertEquals(Set.of(url(_lib), url(_shared)), new HashSet<URL>(Arrays.asList(urls)));
		assertEquals(2, urls.length);
	}

	@Test
	public void emptyClasspathElementsAreSkipped() throws Exception
	{
		// Empty classpath elements give no loader of their own, so the extension is created
		// directly under the factory loader, and that loader has zero URLs.
		write("webi_java_ext_a.xml", extension("first", RECORDING, "<classpath/>")
				+ "<global_classpath></global_classpath><extension_factory_classpath/>");
		ExtensionFactoryImpl factory = factory();

		assertSame(factory.getExtensionFactoryClassLoader(), loaderOf(factory, "first"));
		assertEquals(0, ((URLClassLoader) factory.getExtensionFactoryClassLoader()).getURLs().length);
	}

	@Test
	public void malformedDescriptorGivesParsingError() throws Exception
	{
		// The factory reads descriptors in its constructor, so this truncated XML fails right
		// there, with major 1 and minor 1.
		Files.writeString(new File(_dir, "webi_java_ext_bad.xml").toPath(), "<extensions><extension");
		try
		{
			factory();
			fail("a malformed descriptor was accepted");
		}
		catch (ExtensionManagementException e)
		{
			assertEquals(1, e.getMajorCode());
			assertEquals(1, e.getMinorCode());
		}
	}

	@Test
	public void missingDirectoryGivesNoExtension() throws Exception
	{
		// A missing descriptor folder is not an error: the factory is built and lists no
		// extension.
		ExtensionFactoryImpl factory = new ExtensionFactoryImpl(new File(_dir, "absent").getPath(),
				ExtensionEntryPointType.POJO_ENTRY_POINT);

		assertTrue(factory.getSupportedExtensions().isEmpty());
	}
}

/*
 * Tests dependency handling in LifeCycleManager through the text of admin snapshots. Each test
 * instance registers one resource under context client/session, and the fixture unregisters it
 * after each test. Dependencies are keyed by ID: adding an existing ID replaces it. They can be
 * removed by ID, by a pattern matched against the whole ID, or all at once.
 */
package com.torvevia.cdz_ext.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvevia.cdz_ext.lifecycle.admin.LifeCycleAdminInfo;

import java.util.regex.Pattern;

import org.junit.Test;

public class LifeCycleDependenciesTest extends LifeCycleFixture
{
	private final ResourceContext _ctxt = new ResourceContext("client", "session");
	/**
	 * A field initializer, so every test starts with the resource freshly registered in _ctxt.
	 */
	private final Resource _resource = register(new Resource("resource", 60000, 60000), _ctxt);

	private void add(String... ids)
	{
		for (String id : ids)
			manager.addResourceDependency(_resource, _ctxt, new ResourceDependency(id, "type"));
	}

	@Test
	public void addsAndReplacesDependenciesById()
	{
		manager.addResourceDependency(_resource, _ctxt, new ResourceDependency("d1", "old"));
		// The same ID replaces the earlier type instead of adding a second entry.
		manager.addResourceDependency(_resource, _ctxt, new ResourceDependency("d1", "new"));
		manager.addResourceDependency(_resource, _ctxt, new ResourceDependency("d2", "other"));

		String snapshot = snapshot();
		assertTrue(snapshot, snapshot.contains("d1(new)"));
		assertTrue(snapshot, snapshot.contains("d2(other)"));
		assertFalse(snapshot, snapshot.contains("d1(old)"));
	}

	@Test
	public void removesOneDependencyById()
	{
		add("d1", "d2");

		manager.removeResourceDependency(_resource, _ctxt, "d1");

		assertFalse(snapshot().contains("d1("));
		assertTrue(snapshot().contains("d2("));
	}

	@Test
	public void patternRemovesOnlyTheIdsItMatchesWhole()
	{
		add("a1", "a2", "a1b");

		// The pattern must match the whole ID: a1 and a2 match, but a1b does not, although it
		// starts with a1.
		manager.removeResourceDependencies(_resource, _ctxt, Pattern.compile("a\\d"));

		String snapshot = snapshot();
		assertFalse(snapshot, snapshot.contains("a1("));
		assertFalse(snapshot, snapshot.contains("a2("));
		assertTrue(snapshot, snapshot.contains("a1b("));
	}

	@Test
	public void removesAllDependencies()
	{
		add("d1", "d2");

		manager.removeResourceDependencies(_resource, _ctxt);

		// With no dependencies left, the list prints as empty brackets.
		assertTrue(snapshot(), snapshot().contains("dependencies=[]"));
	}

	@Test
	public void dependencyOnAResourceNotRegisteredWithThatContextIsNotAdded()
	{
		ResourceContext other = new ResourceContext("client", "other");
		// The resource is not registered under other, so the call adds nothing and creates no
		// entry for that context.
		manager.addResourceDependency(_resource, other, new ResourceDependency("d1", "type"));

		assertFalse(snapshot().contains("d1("));
		assertFalse(snapshot().contains("other"));
	}

	@Test
	public void adminSnapshotListsResourcesAndKeepsItsState()
	{
		ResourceContext ctxt2 = new ResourceContext("client2");
		register(new Resource("second", 60000, 60000), ctxt2);
		add("d1");

		LifeCycleAdminInfo info = manager.getLifeCycleAdminInfo();
		String before = info.toString();
		// One line per registered resource, two here.
		String[] lines = before.split(System.lineSeparator());
		assertEquals(before, 2, lines.length);
		assertTrue(before, before.contains("resource context=[client]session"));
		assertTrue(before, before.contains("d1(type)"));
		assertTrue(before, before.contains("second context=[client2]"));

		// A dependency added and an unregistration made after the snapshot do not change the text
		// it gives.
		add("d2");
		manager.unregisterResourceContext(_resource, _ctxt);

		assertEquals(before, info.toString());
	}

	@Test
	public void adminSnapshotIsEmptyWhenDisabled()
	{
		// With the manager disabled, the snapshot is an empty string; the fixture re-enables the
		// manager after the test.
		manager.getConfig().setEnabled(false);

		assertEquals("", snapshot());
	}
}

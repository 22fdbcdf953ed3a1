/*
 * Runs the functor algorithm singletons over a five-element integer list with an even-number
 * predicate. It checks selection, limited find, in-place sorting, map filtering, and
 * first/exists/for-each over an array adapter. JUnit builds a new instance for each test method,
 * so each test gets a fresh list even though the sorts change it in place.
 */
package com.syrotro.ecp.test.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.core.framework.functor.adapter.IterableAdapter;
import com.syrotro.ecp.core.framework.functor.algorithm.NAlgExists;
import com.syrotro.ecp.core.framework.functor.algorithm.NAlgFind;
import com.syrotro.ecp.core.framework.functor.algorithm.NAlgFirst;
import com.syrotro.ecp.core.framework.functor.algorithm.NAlgForEach;
import com.syrotro.ecp.core.framework.functor.algorithm.NAlgSelect;
import com.syrotro.ecp.core.framework.functor.algorithm.NAlgSort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.functor.Predicate;
import org.apache.commons.functor.UnaryPredicate;
import org.junit.Test;

/**
 * The functor algorithms (NAlgSelect, NAlgFind, NAlgSort and the rest) over a list.
 */
public class FunctorTest {

	/**
	 * Unboxes its argument, so a null element would throw NullPointerException; negative even
	 * numbers also give remainder 0 and pass.
	 */
	private static final UnaryPredicate<Integer> EVEN = new UnaryPredicate<Integer>() {
		@Override
		public boolean test(Integer value) {
			return value % 2 == 0;
		}
	};

	/**
	 * The evens sit out of order among the odds, so selection keeps encounter order (2, 8, 4)
	 * while sorting gives 2, 3, 4, 5, 8.
	 */
	private final List<Integer> list = new ArrayList<Integer>(Arrays.asList(5, 2, 8, 3, 4));

	@Test
	public void selectFindAndSortOverAList() {
		assertEquals(Arrays.asList(2, 8, 4), NAlgSelect.INSTANCE.visit(list, EVEN));
		// A null limit sets no cap, so find returns the same elements as select.
		assertEquals(Arrays.asList(2, 8, 4), NAlgFind.INSTANCE.visit(list, EVEN, null));
		// Sorts the field itself, which is why the next assertion reads the list rather than a
		// return value.
		NAlgSort.INSTANCE.visit(list);
		assertEquals(Arrays.asList(2, 3, 4, 5, 8), list);
		// Reverses the list that the previous step already sorted ascending.
		NAlgSort.INSTANCE.visit(list, Collections.<Integer>reverseOrder());
		assertEquals(Arrays.asList(8, 5, 4, 3, 2), list);
	}

	// ---- rules the tests above rest on

	@Test
	public void findAsksTheLimitOnlyForMatches() {
		// A one-slot array serves as a mutable counter, because the anonymous class can only
		// capture effectively final locals.
		final int[] asked = { 0 };
		Predicate limit = new Predicate() {
			@Override
			public boolean test() {
				// Pre-increment: the first call gives 1 <= 2 and the second 2 <= 2 (true); the
				// third gives 3 <= 2 (false).
				return ++asked[0] <= 2;
			}
		};
		// Trace: 5 is skipped unasked, 2 asks (1, kept), 8 asks (2, kept), 3 is skipped, 4 asks
		// (3, refused), giving [2, 8].
		assertEquals(Arrays.asList(2, 8), NAlgFind.INSTANCE.visit(list, EVEN, limit));
		// Three calls prove the limit is asked only for elements that pass EVEN, and never for 5
		// or 3.
		assertEquals(3, asked[0]);
	}

	@Test
	public void mapsAreFilteredOnTheirValues() {
		// The LinkedHashMap keeps insertion order; "a" (1) fails EVEN and only "b" (2) survives.
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("a", 1);
		map.put("b", 2);
		assertEquals(Collections.singletonMap("b", 2), NAlgSelect.INSTANCE.visit(map, EVEN));
		assertEquals(Collections.singletonMap("b", 2), NAlgFind.INSTANCE.visit(map, EVEN, null));
	}

	@Test
	public void sortIsStableAndNullListsAreIgnored() {
		// The comparator looks only at the first character, so "a2" and "a1" tie; a stable sort
		// must keep a2 before a1.
		List<String> words = new ArrayList<String>(Arrays.asList("bb", "a2", "cc", "a1"));
		NAlgSort.INSTANCE.visit(words, (x, y) -> x.charAt(0) - y.charAt(0));
		assertEquals(Arrays.asList("a2", "a1", "bb", "cc"), words);
		// The cast picks the one-argument overload; the call must simply return for a null list.
		NAlgSort.INSTANCE.visit((List<String>) null);
	}

	@Test
	public void firstExistsForEachAndArrays() {
		Integer[] array = { 7, 6 };
		// The same adapter is walked by first, exists and forEach, so it must be iterable more
		// than once.
		Iterable<Integer> it = IterableAdapter.iterable(array);
		assertSame(array[0], NAlgFirst.INSTANCE.visit(it));
		// An empty iterable yields null rather than throwing.
		assertNull(NAlgFirst.INSTANCE.visit(Collections.<Integer>emptyList()));
		assertTrue(NAlgExists.INSTANCE.visit(it, EVEN));
		assertFalse(NAlgExists.INSTANCE.visit(Arrays.asList(1, 3), EVEN));
		final List<Integer> seen = new ArrayList<Integer>();
		// 7 fails EVEN and is not passed to seen::add; 6 passes, so the returned count is 1.
		assertEquals(1, NAlgForEach.INSTANCE.visit(it, seen::add, EVEN));
		assertEquals(Collections.singletonList(6), seen);
	}
}

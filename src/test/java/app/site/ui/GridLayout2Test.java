/*
 * Checks GridLayout2.createPage, nextLayout and layoutForCount: how a channel index and a camera
 * count pick a grid, the page and its padded channel list, and how the static layoutType changes
 * the grid for a count.
 */
package app.site.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.site.ui.GridLayout2.GridSize;
import app.site.ui.GridLayout2.LayoutPage;
import app.site.ui.GridLayout2.LayoutType;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

public class GridLayout2Test {
	/**
	 * layoutType is static, so it is put back to live after each test, keeping the playback
	 * setting out of the others.
	 */
	@After
	public void live() {
		GridLayout2.layoutType = LayoutType.LAYOUT_TYPE_LIVE;
	}

	@Test
	public void aPageHoldsTheChannelsOfItsGridAndFillsTheRestWithMinusOne() {
		// Index 10 of 11 cameras on a 3x3 grid: pages of nine give 2 pages, and index 10 falls on
		// page 1, which holds channels 9 and 10 and then seven -1 slots.
		LayoutPage page = GridLayout2.createPage(10, 11, GridSize.LAYOUT_3X3);
		assertEquals(GridSize.LAYOUT_3X3, page.liveLayout);
		assertEquals(GridSize.LAYOUT_4X4, page.playLayout);
		assertEquals(2, page.pageCount);
		assertEquals(1, page.pageIndex);
		assertEquals(Arrays.asList(9, 10, -1, -1, -1, -1, -1, -1, -1), page.indices);
		// pageIndicesFor gives the page's full run of nine indices, reaching past the camera
		// count, unlike indices.
		assertArrayEquals(new int[] {9, 10, 11, 12, 13, 14, 15, 16, 17}, page.pageIndicesFor(GridSize.LAYOUT_3X3));
		// With only two pages, page 2 yields an empty array.
		assertArrayEquals(new int[0], page.indicesForPage(2));
		assertEquals(-1, page.singleChannelIndex());
	}

	@Test
	public void theGridIsCappedByTheCameraCountAndAnIndexPastTheEndStartsOver() {
		// Three cameras don't need 4x4, so the grid shrinks to 2x2, leaving one -1 slot.
		LayoutPage capped = GridLayout2.createPage(0, 3, GridSize.LAYOUT_4X4);
		assertEquals(GridSize.LAYOUT_2X2, capped.liveLayout);
		assertEquals(Arrays.asList(0, 1, 2, -1), capped.indices);

		// Index 7 is past the 5 cameras, so it starts over at 0, and the 1x1 request comes back as
		// 3x3 with all five cameras on one page.
		LayoutPage over = GridLayout2.createPage(7, 5, GridSize.LAYOUT_1X1);
		assertEquals(GridSize.LAYOUT_3X3, over.liveLayout);
		assertEquals(0, over.pageIndex);
		assertEquals(1, over.pageCount);
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, -1, -1, -1, -1), over.indices);
	}

	@Test
	public void layoutsCycleUpToTheCountsGridAndPlaybackStopsAtTwoByTwo() {
		LayoutPage page = GridLayout2.createPage(0, 9, GridSize.LAYOUT_2X2);
		// With 9 cameras, 2x2 moves to 3x3 and 3x3 wraps back to 1x1.
		assertEquals(GridSize.LAYOUT_3X3, page.nextLayout());
		page.liveLayout = GridSize.LAYOUT_3X3;
		assertEquals(GridSize.LAYOUT_1X1, page.nextLayout());

		assertEquals(GridSize.LAYOUT_4X4, GridLayout2.layoutForCount(16));
		// In playback the grid for 16 cameras stops at 2x2.
		GridLayout2.layoutType = LayoutType.LAYOUT_TYPE_PLAY;
		assertEquals(GridSize.LAYOUT_2X2, GridLayout2.layoutForCount(16));
	}
}

/*
 * Works out channel grid layouts and paging for live and playback views. layoutForCount picks the
 * smallest square grid that fits a channel count, capped according to the static layoutType.
 * createPage uses it to build a LayoutPage holding the chosen grid, the page count and the channel
 * indices of the page that contains a given channel, padded with -1 past the last channel.
 */
package app.site.ui;

import java.util.ArrayList;

public final class GridLayout2 {

  /**
   * Caps applied by layoutForCount: live grids go up to 4x4, playback grids up to 2x2.
   */
  public static final GridSize liveMaxLayout = GridSize.LAYOUT_4X4;
  public static final GridSize playMaxLayout = GridSize.LAYOUT_2X2;

  public static final GridLayout2 defaultInstance = null;

  public enum GridSize {
    LAYOUT_1X1(1),
    LAYOUT_2X2(2),
    LAYOUT_3X3(3),
    LAYOUT_4X4(4);

    public final int size;

    GridSize(int size) {
      this.size = size;
    }

    public static final SizeFactory factory = new SizeFactory();

    public static final class SizeFactory {
      public SizeFactory() {
      }

      /**
       * Any size other than 2, 3 or 4 maps to 1x1.
       */
      public final GridSize forSize(int size) {
        switch (size) {
          default:
          case 1:
            return LAYOUT_1X1;

          case 2:
            return LAYOUT_2X2;

          case 3:
            return LAYOUT_3X3;

          case 4:
            return LAYOUT_4X4;
        }
      }
    }
  }

  public static final class LayoutPage {
    public int pageCount;
    public int pageIndex;
    public int totalCount;
    public GridSize playLayout;
    public GridSize liveLayout;
    public ArrayList<Integer> indices;

    public LayoutPage() {
      this.playLayout = this.liveLayout = GridSize.LAYOUT_1X1;
      this.indices = new ArrayList<>();
    }

    /**
     * Returns the full page of the given layout that contains indices[0], e.g. a first index of 6
     * with 2x2 gives [4, 5, 6, 7]; indices must not be empty.
     */
    public final int[] pageIndicesFor(GridSize layout) {
      int size = layout.size * layout.size;
      // align the first index down to the start of its page
      int startIndex = this.indices.get(0);
      if (this.indices.get(0) % size != 0) {
        startIndex -= this.indices.get(0) % size;
      }
      int[] result = new int[size];
      for (int i = 0; i < size; i++) {
        result[i] = startIndex + i;
      }
      return result;
    }

    /**
     * Steps the live layout one size up while it stays within playLayout, then wraps to 1x1: with
     * playLayout 3x3, 2x2 gives 3x3 and 3x3 gives 1x1.
     */
    public final GridSize nextLayout() {
      return this.playLayout.size < this.liveLayout.size + 1
          ? GridSize.LAYOUT_1X1
          : GridSize.factory.forSize(this.liveLayout.size + 1);
    }

    public final int[] indicesForPage(int pageIndex) {
      // A page out of range, including any page when pageCount is 0, gives an empty array.
      if (pageIndex < 0 || pageIndex >= pageCount) {
        return new int[0];
      }

      int grid = liveLayout.size;
      int stride = grid * grid;
      int startIndex = pageIndex * stride;

      int[] result = new int[stride];
      for (int i = 0; i < stride; i++) {
        result[i] = startIndex + i;
      }
      return result;
    }

    public final int singleChannelIndex() {
      return this.indices.size() > 0 && this.liveLayout == GridSize.LAYOUT_1X1
          ? this.indices.get(0) : -1;
    }
  }

  /**
   * A channel index at or past total resets to the first page with the largest layout the count
   * allows; a requested layout larger than that is also shrunk.
   */
  public static final LayoutPage createPage(int index, int total, GridSize layout) {
    GridSize gridSize;
    int pageIndex;

    LayoutPage page = new LayoutPage();

    if (index >= total) {
      gridSize = layoutForCount(total);
      pageIndex = 0;
    } else {
      pageIndex = index;
      gridSize = layout;
    }
    if (layout.compareTo(layoutForCount(total)) > 0) {
      gridSize = layoutForCount(total);
    }

    page.totalCount = total;
    page.playLayout = layoutForCount(total);
    page.liveLayout = gridSize;
    // E.g. index 5, total 10 and 2x2 in live mode give pageCount ceil(10/4)=3, page 5/4=1 and
    // indices [4, 5, 6, 7].
    page.pageCount = (int) Math.ceil(total / Math.pow(gridSize.size, 2));

    page.pageIndex = pageIndex / (gridSize.size * gridSize.size);

    int start_index = page.pageIndex * gridSize.size * gridSize.size;
    int end_index = (page.pageIndex + 1) * gridSize.size * gridSize.size - 1;
    for (int i = start_index; i <= end_index; i++) {
      page.indices.add(i < total ? i : -1);
    }

    return page;
  }

  public static final GridSize layoutForCount(int count) {
    GridSize gridSize;
    if (0 <= count && count <= 1) {
      gridSize = GridSize.LAYOUT_1X1;
    } else if (2 <= count && count <= 4) {
      gridSize = GridSize.LAYOUT_2X2;
    } else if (5 <= count && count <= 9) {
      gridSize = GridSize.LAYOUT_3X3;
    } else {
      gridSize = GridSize.LAYOUT_4X4;
    }

    // The cap depends on the shared static layoutType at the moment of the call.
    if (layoutType == LayoutType.LAYOUT_TYPE_LIVE) {
      if (gridSize.compareTo(liveMaxLayout) > 0) {
        gridSize = liveMaxLayout;
      }
    }
    if (layoutType == LayoutType.LAYOUT_TYPE_PLAY) {
      if (gridSize.compareTo(playMaxLayout) > 0) {
        gridSize = playMaxLayout;
      }
    }
    return gridSize;
  }

  public static LayoutType layoutType = LayoutType.LAYOUT_TYPE_LIVE;

  public enum LayoutType {
    LAYOUT_TYPE_LIVE,
    LAYOUT_TYPE_PLAY;
  }
}

/**
 * Holds the pages built by TextPager.paginate and a current index that nextPage and previousPage
 * keep within 0..pageCount-1; drawPager reads currentPage() and MenuScreen resets currentIndex
 * directly.
 */
public class TextPages implements GameEntity {
	public int pageCount;
	public int currentIndex;
	public String[] pages;

	public TextPages(int pageCount, String[] source) {
		this.pageCount = pageCount;
		this.currentIndex = 0;
		// Copies only the first pageCount entries, dropping the unused slots that paginate
		// allocates.
		this.pages = new String[pageCount];

		for (int i = 0; i < pageCount; ++i) {
			this.pages[i] = source[i];
		}

	}

	public String currentPage() {
		return this.pages[this.currentIndex];
	}

	public void nextPage() {
		if (this.currentIndex < this.pageCount - 1) {
			++this.currentIndex;
		}

	}

	public void previousPage() {
		if (this.currentIndex > 0) {
			--this.currentIndex;
		}

	}
}

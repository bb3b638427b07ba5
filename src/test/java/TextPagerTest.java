/*
 * Checks how TextPager splits text into lines and pages, using an 8 × 8 font without an image, so
 * only the measurements matter.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextPagerTest {
	private final BitmapFont font = new BitmapFont(8, 8, null);

	@Test
	public void aWordPastTheWidthWrapsToTheNextLine() {
		// 64 pixels hold 8 characters, so "AAA BBB " fills the first line and CCC wraps. Each word
		// is stored with a space after it.
		TextPages pages = TextPager.paginate("AAA BBB CCC", font, 64, 100);
		assertEquals(1, pages.pageCount);
		assertEquals("AAA BBB \nCCC ", pages.currentPage());
	}

	@Test
	public void newlinesStayAndAFullPageStartsTheNext() {
		// 16 pixels of height hold two lines, so the third line starts a second page.
		TextPages pages = TextPager.paginate("AA\nBB\nCC DD", font, 64, 16);
		assertEquals(2, pages.pageCount);
		assertEquals("AA\nBB\n", pages.currentPage());
		// previousPage on page 0 and nextPage on the last page both stay where they are.
		pages.previousPage();
		assertEquals(0, pages.currentIndex);
		pages.nextPage();
		assertEquals("CC DD ", pages.currentPage());
		pages.nextPage();
		assertEquals(1, pages.currentIndex);
	}

	@Test
	public void theTextEndsOnItsLastCharacter() {
		// Text that ends on a newline gets no extra space, but a final word does.
		assertEquals("AA\n", TextPager.paginate("AA\n", font, 64, 100).currentPage());
		assertEquals("AA B ", TextPager.paginate("AA B", font, 64, 100).currentPage());
	}
}

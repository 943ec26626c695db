package live2d.http.models;

/**
 * @ClassName Paging
 */
public class Paging {
	/**
	 * getOffset returns index × size; for example, index 2 with the default size 30 gives offset
	 * 60.
	 */
	public int index, size = 30;

	public Paging() {

	}

	public Paging(int index) {
		this.index = index;
	}

	public Paging(int index, int size) {
		this.index = index;
		this.size = size;
	}

	public final int getOffset() {
		return this.index * this.size;
	}
}

/*
 * A header entry that carries an integer index.
 */
package app.friend.list;

public class IndexItem extends HeaderItem {

    private int index;

    public IndexItem(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}

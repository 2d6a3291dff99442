/*
 * Holds one symbol. cipher is its identity text, cipherShow is the text shown once it is revealed
 * and starts equal to cipher, and drawableRes is its image.
 */
package zenvivik.com.cn.superattention2.ui.colligate;

public class PasswordCrackItem {
    public String cipher;
    public String cipherShow;
    public int drawableRes;

    public PasswordCrackItem(String text, int drawableRes) {
        this.cipherShow = cipher = text;
        this.drawableRes = drawableRes;
    }

    @Override
    public boolean equals(Object o1) {
        if (this == o1) return true;
        if (!(o1 instanceof PasswordCrackItem)) return false;

        PasswordCrackItem that = (PasswordCrackItem) o1;

        // Equality uses drawableRes and cipher only. Two null ciphers count as equal.
        if (drawableRes != that.drawableRes) return false;
        return cipher != null ? cipher.equals(that.cipher) : that.cipher == null;

    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals.
        return 31 * (cipher != null ? cipher.hashCode() : 0) + drawableRes;
    }


}

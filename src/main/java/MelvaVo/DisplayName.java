package MelvaVo;

public final class DisplayName {

    public final String value;

    public DisplayName(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }

    public final String toString() {
        return this.value;
    }
}

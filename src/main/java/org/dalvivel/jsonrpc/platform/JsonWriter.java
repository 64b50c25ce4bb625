/*
 * Builds JSON text in one StringBuilder. Each value written inside an array or object is followed
 * by a comma, and the trailing comma is deleted when the container closes. Property names get no
 * separator, so each name must be followed by exactly one value call. Values written at top level,
 * outside any container, get no comma.
 */
package org.dalvivel.jsonrpc.platform;

/**
 * 简单的Json字符串拼接器<br>
 *
 */
final class JsonWriter {
    private StringBuilder sb = new StringBuilder();

    @Override
    public String toString() {
        return sb.toString();
    }

    /**
     * 写入一个int类型值到Json
     * 
     * @param i
     */
    public void writeValue(int i) {
        sb.append(i);
        writeSep();
    }

    /**
     * 写入long类型的值到Json
     * 
     * @param l
     */
    public void writeValue(long l) {
        sb.append(l);
        writeSep();
    }

    /**
     * 添加boolean型值
     * 
     * @param b
     */
    public void writeValue(boolean b) {
        sb.append(b);
        writeSep();
    }

    /**
     * 写入转义并加引号后的字符串
     * 
     * @param s
     */
    public void writeValue(String s) {
        // Json.escapeString does the quoting and escaping, so s must be the raw, unquoted text.
        sb.append(Json.escapeString(s));
        writeSep();
    }

    /**
     * 写入双精度浮点型值
     * 
     * @param v
     */
    public void writeValue(double v) {
        sb.append(v);
        writeSep();
    }

    /**
     * 追加null值
     */
    public void writeNull() {
        sb.append("null");
        writeSep();
    }

    /**
     * 写入无法自动处理的复杂值
     * 
     * @param raw
     */
    public void writeRaw(String raw) {
        // raw is appended as is and must already be valid JSON.
        sb.append(raw);
        writeSep();
    }

    /**
     * 开始数组写入
     */
    public void beginArray() {
        startObjectOrArray('[');
    }

    /**
     * 结束数组写入
     */
    public void endArray() {
        endObjectOrArray(']');
    }

    /**
     * 开启Json对象写入
     */
    public void beginObject() {
        startObjectOrArray('{');
    }
    
    /**
     * 结束Json对象写入
     */
    public void endObject() {
        endObjectOrArray('}');
    }

    /**
     * 分隔符状态：当前层是否已写入元素，以及嵌套层数
     */
    private boolean mAfterFirstItem;
    /**
     * Counts the open arrays and objects; any nonzero depth makes writeSep add a comma.
     */
    private int mNestedLevel;
    
    /**
     * 写入<属性名>
     * 
     * @param name
     */
    public void writePropertyName(String name) {
        // No comma is added here; the value that follows supplies it, giving "name":value, inside
        // an object.
        sb.append(Json.escapeString(name));
        sb.append(':');
    }

    /**
     * 是否处于在Json对象或Array嵌套中
     * 
     * @return boolean
     */
    private boolean inObjectOrArray() {
        return mNestedLevel != 0;
    }

    /**
     * 开始新的对象
     * 
     * @param begin
     */
    private void startObjectOrArray(char begin) {
        // The flag is reset so that closing an empty container such as [] deletes nothing before
        // the bracket.
        mAfterFirstItem = false;
        mNestedLevel++;

        sb.append(begin);
    }

    /**
     * 结束对象写入，去掉最后一个元素后多余的分隔符
     * 
     * @param end
     */
    private void endObjectOrArray(char end) {
        mNestedLevel--;
        // For [1,2], the buffer holds "[1,2," with the flag set, so the last comma is removed
        // before the "]" is appended.
        if (mAfterFirstItem) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(end);

        // A closed container is itself a value of its parent, so it gets a comma when nested and
        // none at top level.
        writeSep();
    }

    /**
     * 写入Json分隔符 当一个值写入完毕后，如果在数组或对象利用 inObjectOrArray()进行判断
     */
    private void writeSep() {
        if (inObjectOrArray()) {
            sb.append(',');
        }
        mAfterFirstItem = true;
    }
}

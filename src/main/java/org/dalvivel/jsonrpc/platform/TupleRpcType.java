/*
 * Converts between JSON arrays and Tuple values using a per-position list of item types that is
 * parsed once from a type string. The constructor hands the whole string to the nested Parser,
 * which splits it at top-level commas and turns each piece into an RpcType through RpcTypeParser.
 * fromJson checks the array length, converts each element with the item type at the same index and
 * builds a Tuple of one to seven items. toJson writes each tuple item with the same positional
 * types inside a single JSON array.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.Tuple;

final class TupleRpcType implements RpcType {

    /**
     * Item types in tuple order, one per position; createTuple only accepts between one and seven
     * of them.
     */
    private final List<RpcType> mItemRpcTypes;

    public TupleRpcType(final String rpcType) {
        mItemRpcTypes = new Parser(rpcType).parse();
    }

    @Override
    public Object fromJson(Object jsonValue) {
        final JsonArrayOperator op = Json.createArrayOperator(jsonValue);
        // The count is checked before any element is converted, so a short or long array fails
        // without partly converting the items.
        if (op.length() != mItemRpcTypes.size()) {
            throw new JsonRpcException("item count mismatch when convert json to tuple");
        }
        final Object[] itemValues = new Object[mItemRpcTypes.size()];
        for (int i = 0; i < itemValues.length; i++) {
            final Object itemJson = op.get(i);
            itemValues[i] = mItemRpcTypes.get(i).fromJson(itemJson);
        }

        return createTuple(itemValues);
    }

    /**
     * Tuple.create is picked by arity. Any other count raises JsonRpcException, including zero,
     * which is what a type string of "()" parses to.
     */
    private static Tuple createTuple(Object[] itemValues) {
        final Tuple tuple;
        switch (itemValues.length) {
            case 1:
                tuple = Tuple.create(itemValues[0]);
                break;
            case 2:
                tuple = Tuple.create(itemValues[0], itemValues[1]);
                break;
            case 3:
                tuple = Tuple.create(itemValues[0], itemValues[1], itemValues[2]);
                break;
            case 4:
                tuple = Tuple.create(itemValues[0], itemValues[1], itemValues[2],
                        itemValues[3]);
                break;
            case 5:
                tuple = Tuple.create(itemValues[0], itemValues[1], itemValues[2],
                        itemValues[3], itemValues[4]);
                break;
            case 6:
                tuple = Tuple.create(itemValues[0], itemValues[1], itemValues[2],
                        itemValues[3], itemValues[4], itemValues[5]);
                break;
            case 7:
                tuple = Tuple.create(itemValues[0], itemValues[1], itemValues[2],
                        itemValues[3], itemValues[4], itemValues[5], itemValues[6]);
                break;
            default:
                throw new JsonRpcException("Unexpected tuple item count: " + itemValues.length);
        }
        return tuple;
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        // The item count comes from the tuple itself, and each item is written with the type at
        // the same index.
        final Tuple val = (Tuple) value;
        writer.beginArray();
        for (int i = 0; i < val.length(); i++) {
            mItemRpcTypes.get(i).toJson(writer, val.get(i));
        }
        writer.endArray();
    }

    protected static class Parser {

        /**
         * Index where the next item begins. parse moves it one past the '(' or separator before
         * each lookup, and it is set to -1 once the end is reached.
         */
        private int mStart = 0;
        private final String mRpcType;

        public Parser(final String rpcType) {
            mRpcType = rpcType;
        }

        /**
         * Example "(int,string)", length 12: mStart becomes 1 and the scan stops at the comma at
         * 4, giving "int" and leaving mStart at 4. It then becomes 5, and with no top-level comma
         * the rest up to index 11 gives "string". On the third round mStart is 12, which is at
         * least 11, so null ends the loop.
         */
        public List<RpcType> parse() {
            // Capacity 7 matches the largest tuple createTuple builds, and trimToSize drops any
            // unused slots.
            final ArrayList<RpcType> rpcTypes = new ArrayList<RpcType>(7);
            while (true) {
                // 跳过 '(' 或上一个 ','
                mStart++;
                final String itemType = findNextTupleItemType(mRpcType);
                if (itemType == null) {
                    break;
                } else {
                    final RpcType itemRpcType = RpcTypeParser.parse(itemType);
                    rpcTypes.add(itemRpcType);
                }
            }
            rpcTypes.trimToSize();
            return rpcTypes;
        }

        private String findNextTupleItemType(final String rpcType) {
            final String nextTupleItemType;
            // The last character is taken as the closing ')' and is never scanned, so reaching it
            // means every item has been read.
            if (mStart >= rpcType.length() - 1) {
                mStart = -1;
                nextTupleItemType = null;
            } else {
                // Each opening bracket is pushed and checked against its closer, so commas inside
                // nested brackets do not split items: "(a[b,c],d)" yields "a[b,c]" and "d".
                final Stack<Character> mNestedStack = new Stack<Character>();
                int i = mStart;
                while (i < rpcType.length() - 1) {
                    final char c = rpcType.charAt(i);
                    switch (c) {
                        case '[':
                            mNestedStack.push('[');
                            break;
                        case ']':
                            if (mNestedStack.pop() != '[') {
                                throw new JsonRpcException("Rpc Type '" + rpcType + "' '[]' not paired");
                            }
                            break;
                        case '{':
                            mNestedStack.push('{');
                            break;
                        case '}':
                            if (mNestedStack.pop() != '{') {
                                throw new JsonRpcException("Rpc Type '" + rpcType + "' '{}' not paired");
                            }
                            break;
                        case '(':
                            mNestedStack.push('(');
                            break;
                        case ')':
                            if (mNestedStack.pop() != '(') {
                                throw new JsonRpcException("Rpc Type '" + rpcType + "' '()' not paired");
                            }
                            break;
                        case ',':
                            if (mNestedStack.isEmpty()) {
                                // The item excludes the comma. mStart is left on the comma so that
                                // parse's increment skips it.
                                nextTupleItemType = rpcType.substring(mStart, i);
                                mStart = i;
                                return nextTupleItemType;
                            }
                            break;
                    }
                    i++;
                }

                // With no further top-level comma, the rest up to the closing character is the
                // last item. mStart moves to that character so the next call returns null.
                nextTupleItemType = rpcType.substring(mStart, rpcType.length() - 1);
                mStart = rpcType.length() - 1;
            }
            return nextTupleItemType;
        }
    }
}

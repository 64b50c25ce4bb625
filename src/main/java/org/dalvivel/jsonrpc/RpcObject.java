/*
 * Holds the property values of one server object in a map keyed by property name, shaped by the
 * RpcObjectMeta of its type path. Construction fills every declared property with a default and
 * takes a snapshot; isModified compares the current map with the last snapshot made by
 * acceptChanges. Typed getters and setters pass a type tag that, while RpcFacade.sDebug is true,
 * must match the property's declared type exactly. With debug off they are plain map reads and
 * writes followed by a cast.
 */
package org.dalvivel.jsonrpc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dalvivel.jsonrpc.platform.HasRpcTypeString;

public final class RpcObject extends HashMap<String, Object> implements HasRpcTypeString {

    /**
     * The objPath given at construction, returned as-is by getTypeString.
     */
    private final String mTypeString;
    private final RpcObjectMeta mMeta;
    /**
     * A copy of the map taken at the last acceptChanges. The copy is shallow: a List or Map value
     * changed in place is the same object in both maps, so only replaced values count as
     * modifications.
     */
    private HashMap<String, Object> mBackup;

    /**
     * initValueStore must run before acceptChanges, so the snapshot already holds the defaults and
     * a new object reports itself unmodified.
     */
    public RpcObject(String objPath, RpcObjectMeta meta) {
        this.mTypeString = objPath;
        this.mMeta = meta;
        initValueStore(mMeta.getProps());
        acceptChanges();
    }

    /**
     * RpcObjectMeta.get may call the server the first time a path is used.
     */
    public static RpcObject create(String objPath) {
        return new RpcObject(objPath, RpcObjectMeta.get(objPath));
    }

    public RpcObjectMeta getMeta() {
        return this.mMeta;
    }

    /**
     * Each ManyList property also takes its own snapshot, because in-place changes to it would not
     * show in the shallow map copy.
     */
    public void acceptChanges() {
        this.mBackup = new HashMap<>(this);

        for (RpcPropertyMeta prop : mMeta.getProps().values()) {
            if (RpcTypes.isManyList(prop.getType())) {
                getManyList(prop.getName()).acceptChanges();
            }
        }
    }

    /**
     * super.equals compares contents, because this class's own equals tests identity only.
     */
    boolean isModified() {
        return !super.equals(mBackup);
    }

    /**
     * Identity only: two objects holding the same values are not equal. Content comparison goes
     * through super.equals.
     */
    @Override
    public boolean equals(Object object) {
        return object == this;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public String getTypeString() {
        return mTypeString;
    }

    /**
     * Example of the tag rule: a property declared "int" read with getBin throws
     * InvalidPropertyValueException in debug mode; with debug off, the cast to byte[] fails
     * instead.
     */
    public byte[] getBin(String propName) {
        return (byte[]) get(propName, "bin");
    }

    public void setBin(String propName, byte[] value) {
        set(propName, value, "bin");
    }

    /**
     * Byte properties are held as Short values.
     */
    public Short getByte(String propName) {
        return (Short) get(propName, "byte");
    }

    public void setByte(String propName, Short value) {
        set(propName, value, "byte");
    }

    public Integer getInt(String propName) {
        return (Integer) get(propName, "int");
    }

    public void setInt(String propName, Integer value) {
        set(propName, value, "int");
    }

    public Short getShort(String propName) {
        return (Short) get(propName, "short");
    }

    public void setShort(String propName, Short value) {
        set(propName, value, "short");
    }

    public Long getLong(String propName) {
        return (Long) get(propName, "long");
    }

    public void setLong(String propName, Long value) {
        set(propName, value, "long");
    }

    public Double getDouble(String propName) {
        return (Double) get(propName, "double");
    }

    public void setDouble(String propName, Double value) {
        set(propName, value, "double");
    }

    public BigDecimal getDecimal(String propName) {
        return (BigDecimal) get(propName, "decimal");
    }

    public void setDecimal(String propName, BigDecimal value) {
        set(propName, value, "decimal");
    }

    public BigDecimal getMoney(String propName) {
        return (BigDecimal) get(propName, "money");
    }

    public void setMoney(String propName, BigDecimal value) {
        set(propName, value, "money");
    }

    /**
     * Dates use the tag "datetime", not "date".
     */
    public Date getDate(String propName) {
        return (Date) get(propName, "datetime");
    }

    public void setDate(String propName, Date value) {
        set(propName, value, "datetime");
    }

    public String getString(String propName) {
        return (String) get(propName, "str");
    }

    public void setString(String propName, String value) {
        set(propName, value, "str");
    }

    /**
     * Lookup properties are held as Integer values under their own tag "lookup".
     */
    public Integer getLookupValue(String propName) {
        return (Integer) get(propName, "lookup");
    }

    public void setLookupValue(String propName, Integer value) {
        set(propName, value, "lookup");
    }

    /**
     * Unlike the other getters, this one checks the declared type in every mode, not only when
     * sDebug is true.
     */
    public NamedValue getNamedValue(String propName) {
        checkNamedValueProp(propName);
        return (NamedValue) get(propName);
    }

    /**
     * A null value stays null. Otherwise the id type comes from the declared property type, and
     * the shared pooled NamedValue for it is stored.
     */
    public void setNamedValue(String propName, Short value) {
        NamedValue val = toNamedValue(propName, value);
        setNamedValue(propName, val);
    }

    private NamedValue toNamedValue(String propName, Short value) {
        NamedValue namedValue;

        if (value == null) {
            namedValue = null;
        } else {
            RpcPropertyMeta prop = getPropertyMeta(propName);
            String idtype = RpcTypes.getNamedValueTidType(prop.getType());
            namedValue = NamedValue.create(idtype, value);
        }

        return namedValue;
    }

    /**
     * Checks that the property is a named-value type in every mode, then stores the given
     * instance.
     */
    public void setNamedValue(String propName, NamedValue value) {
        checkNamedValueProp(propName);
        put(propName, value);
    }

    public Long getEntityKey(String propName) {
        return (Long) get(propName, "entitykey");
    }

    public void setEntityKey(String propName, Long value) {
        set(propName, value, "entitykey");
    }


    /**
     * Every declared property gets a key, so a property that was never set reads as its default
     * and not as missing.
     */
    private void initValueStore(Map<String, RpcPropertyMeta> props) {
        for (RpcPropertyMeta prop : props.values()) {
            put(prop.getName(), createDefaultValue(prop));
        }
    }

    /**
     * Tested in this order, with the first match winning: ManyList, then ArrayList for list types,
     * then HashMap for map types; anything else takes the metadata's default value.
     */
    private static Object createDefaultValue(RpcPropertyMeta prop) {
        return RpcTypes.isManyList(prop.getType()) ? createManyList(prop) :
                RpcTypes.isList(prop.getType()) ? new ArrayList<>(10) :
                        RpcTypes.isMap(prop.getType()) ? new HashMap<>(16) :
                                prop.getDefaultValue();
    }

    private static ManyList createManyList(RpcPropertyMeta prop) {
        return ManyList.create(RpcTypes.getManyListItemType(prop.getType()));
    }


    /**
     * With sDebug off nothing is checked, so an undeclared name is simply added as a new key.
     */
    private void set(String propName, Object value, String type) {
        if (RpcFacade.sDebug) {
            RpcPropertyMeta prop = getPropertyMeta(propName);
            checkPropertyType(type, prop);
        }

        put(propName, value);
    }

    /**
     * With sDebug off, an undeclared name just returns null.
     */
    private Object get(String propName, String type) {
        if (RpcFacade.sDebug) {
            RpcPropertyMeta prop = getPropertyMeta(propName);
            checkPropertyType(type, prop);
        }

        return get(propName);
    }

    /**
     * The message of the exception is the property name alone.
     */
    private RpcPropertyMeta getPropertyMeta(String propName) {
        RpcPropertyMeta prop = mMeta.getProps().get(propName);
        if (prop == null) {
            throw new NoSuchRpcPropertyException(propName);
        }
        return prop;
    }

    public Boolean getBoolean(String propName) {
        return (Boolean) get(propName, "bool");
    }

    public void setBoolean(String propName, Boolean value) {
        set(propName, value, "bool");
    }

    public ManyList getManyList(String propName) {
        if (RpcFacade.sDebug) {
            checkManyListProp(propName);
        }

        return (ManyList) get(propName);
    }

    /**
     * The element type T is not checked; a wrong T shows up only when elements are used.
     */
    public <T> List<T> getList(String propName) {
        if (RpcFacade.sDebug) {
            checkListProp(propName);
        }

        return (List<T>) get(propName);
    }

    public <K, V> Map<K, V> getMap(String propName) {
        if (RpcFacade.sDebug) {
            checkMapProp(propName);
        }

        return (Map<K, V>) get(propName);
    }

    /**
     * Passing null checks only that the declared type is an RPC object type.
     */
    public RpcObject getRpcObject(String propName) {
        if (RpcFacade.sDebug) {
            checkRpcObjectType(propName, null);
        }

        return (RpcObject) get(propName);
    }

    public void setRpcObject(String propName, RpcObject value) {
        if (RpcFacade.sDebug) {
            checkRpcObjectType(propName, value);
        }

        put(propName, value);
    }

    /**
     * Exact string comparison: a property declared "short" read through getInt fails, even though
     * the number would fit.
     */
    private void checkPropertyType(String type, RpcPropertyMeta prop) {
        if (!prop.getType().equals(type)) {
            String msg = "Type: " + mMeta.getName()
                    + ", prop: " + prop.getName()
                    + ", prop type: " + prop.getType()
                    + ", access type: " + type;

            throw new InvalidPropertyValueException(msg);
        }
    }

    private void checkListProp(String propName) {
        RpcPropertyMeta propMeta = getPropertyMeta(propName);
        if (!RpcTypes.isList(propMeta.getType())) {
            String message = "Property '" + propName + "' is '" + propMeta.getType() + "', not List";
            throw new InvalidPropertyValueException(message);
        }
    }

    private void checkMapProp(String propName) {
        RpcPropertyMeta propMeta = getPropertyMeta(propName);
        if (!RpcTypes.isMap(propMeta.getType())) {
            String message = "Property '" + propName + "' is '" + propMeta.getType() + "', not Map";
            throw new InvalidPropertyValueException(message);
        }
    }

    private void checkManyListProp(String propName) {
        RpcPropertyMeta propMeta = getPropertyMeta(propName);
        if (!RpcTypes.isManyList(propMeta.getType())) {
            String message = "Property '" + propName + "' is '" + propMeta.getType() + "', not ManyList";
            throw new InvalidPropertyValueException(message);
        }
    }

    /**
     * Type metadata are compared by identity. This holds for objects made through create, because
     * RpcObjectMeta.get returns the cached instance, but not for an object built with a separately
     * made RpcObjectMeta of the same path.
     */
    private void checkRpcObjectType(String propName, RpcObject value) {
        if (RpcFacade.sDebug) {
            RpcPropertyMeta prop = getPropertyMeta(propName);

            String propPath = prop.getType();

            if (!RpcTypes.isRpcObject(propPath)) {
                String message = "Property '" + propName + "' is '" + propPath + "', not rpc object";
                throw new InvalidPropertyValueException(message);
            }

            RpcObjectMeta propMeta = RpcObjectMeta.get(propPath);

            if (value != null) {
                if (!(propMeta == value.mMeta)) {
                    String message = "Property '" + propName + "' only accept object '" + propPath + "'";
                    throw new InvalidPropertyValueException(message);
                }
            }
        }
    }

    private void checkNamedValueProp(String propName) {
        RpcPropertyMeta prop = getPropertyMeta(propName);
        if (!RpcTypes.isNamedValue(prop.getType())) {
            String msg = "Type: " + mMeta.getName()
                    + ", prop: " + prop.getName()
                    + ", prop type: " + prop.getType()
                    + ", is not namedvalue";

            throw new InvalidPropertyValueException(msg);
        }
    }
}

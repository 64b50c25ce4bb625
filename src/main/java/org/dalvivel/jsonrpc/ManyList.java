/*
 * An ArrayList of RpcObjects for a one-to-many property that records which items were added and
 * removed since the last acceptChanges. Every adding or removing override updates two side lists
 * through addNew and addDeleted, which cancel each other out. An item added and then removed
 * leaves no trace, and one removed and then re-added is not counted as new. In debug mode, added
 * items must share the list's item metadata. getNewItems, getDeletedItems and
 * getChangedUnChangedItems report pending changes, and acceptChanges clears them after they are
 * sent.
 */
package org.dalvivel.jsonrpc;

import java.util.ArrayList;
import java.util.Collection;

import org.dalvivel.jsonrpc.platform.HasRpcTypeString;

/**
 * List of one to many property. You can access child objects of RpcObject.
 * 
 * This class also provide child objects' changes.
 * If you modified child object directly,
 * You can use {@link RpcObject#isModified()} for change detection.
 */
public final class ManyList extends ArrayList<RpcObject> implements HasRpcTypeString {
    /**
     * Newly objects added to the ManyList
     */
    private final ArrayList<RpcObject> mNewItems = new ArrayList<RpcObject>(0);
    /**
     * Deleted objects that were not newly added
     */
    private final ArrayList<RpcObject> mDeletedItems = new ArrayList<RpcObject>(0);
    
    /**
     * Compared by identity in checkMetaType, so items must carry this very meta object.
     */
    private final RpcObjectMeta mItemMeta;

    /**
     * Relative path of items, used for type strings.
     * 
     * @see RpcTypes#toOneToMany(String)
     */
    private final String mItemPath;

    /**
     * Starts with no items and empty change lists; the meta is used only for debug type checks and
     * their error message.
     */
    public ManyList(String itemPath, RpcObjectMeta itemMeta) {
        mItemMeta = itemMeta;
        mItemPath = itemPath;
    }
    
    /**
     * Create an one-to-many list
     * @param itemObjectPath Relative path from rpc root to many object
     * @return Many list with the given path object meta
     */
    public static ManyList create(String itemObjectPath) {
        // Looks up the item meta from the same path that later forms the type string.
        return new ManyList(itemObjectPath, RpcObjectMeta.get(itemObjectPath));
    }

    @Override
    public void add(int index, RpcObject object) {
        // Checked before anything is recorded, so a rejected item leaves the list and its tracking
        // untouched.
        checkMetaType(object);
        addNew(object);
        super.add(index, object);
    }

    @Override
    public boolean add(RpcObject object) {
        checkMetaType(object);
        addNew(object);
        return super.add(object);
    }

    @Override
    public boolean addAll(Collection<? extends RpcObject> collection) {
        // Checks every item first, so one mismatched item rejects the whole collection before any
        // is recorded or added.
        checkMetaTypes(collection);
        addNewObjects(collection);
        return super.addAll(collection);
    }

    @Override
    public boolean addAll(int location, Collection<? extends RpcObject> collection) {
        checkMetaTypes(collection);
        addNewObjects(collection);
        return super.addAll(location, collection);
    }

    @Override
    public void clear() {
        // Each current item is marked deleted before the backing array is emptied; items still
        // counted as new just drop out of the new list.
        for (RpcObject item : this) {
            addDeleted(item);
        }
        super.clear();
    }

    @Override
    public RpcObject remove(int index) {
        // Removes first; an out-of-range index throws here, before any tracking change.
        RpcObject result = super.remove(index);
        addDeleted(result);
        return result;
    }

    @Override
    public boolean remove(Object o) {
        boolean removed;
        // Only a successful removal is tracked; removing an absent object changes nothing.
        if (super.remove(o)) {
            addDeleted((RpcObject)o); // it was in the list, so it is an RpcObject
            removed = true;
        } else {
            removed = false;
        }
        return removed;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        // Records items while they are still at these indices, before the range is removed.
        for (int i = fromIndex; i < toIndex; i++) {
            addDeleted(get(i));
        }
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // Always throws, like retainAll, so removal must go through remove, removeRange, clear or
        // set, which record deletions.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RpcObject set(int index, RpcObject object) {
        // Treats replacement as removing the old item and adding the new one; replacing an
        // existing item A with a fresh item B leaves A in the deleted list and B in the new list.
        checkMetaType(object);
        RpcObject result = super.set(index, object);
        addDeleted(result);
        addNew(object);
        return result;
    }

    private void addNewObjects(Collection<? extends RpcObject> collection) {
        for (RpcObject item : collection) {
            addNew(item);
        }
    }

    /**
     * Records an added object as new, unless it was deleted before.
     */
    private void addNew(RpcObject object) {
        // List.remove uses equals, so an object equal to a pending deletion cancels it instead of
        // being counted new. Example: remove A (deleted=[A]), then add A: deleted becomes empty
        // and A is not new.
        if (!mDeletedItems.remove(object)) {
            mNewItems.add(object);
        }
    }

    /**
     * Records a removed object as deleted, unless it was newly added.
     */
    private void addDeleted(RpcObject object) {
        // Mirror of addNew: add B (new=[B]), then remove B, and both lists are empty, so B is
        // never reported.
        if (!mNewItems.remove(object)) {
            mDeletedItems.add(object);
        }
    }

    private void checkMetaTypes(Collection<? extends RpcObject> collection) {
        // Type checks run only when RpcFacade.sDebug is set; otherwise any RpcObject is accepted.
        if (RpcFacade.sDebug) {
            for (RpcObject rpcObject : collection) {
                checkMetaType(rpcObject);
            }
        }
    }

    private void checkMetaType(RpcObject object) {
        if (RpcFacade.sDebug) {
            RpcObjectMeta objMeta = object.getMeta();
            if (objMeta != mItemMeta) {
                throwMetaMisMatchError(objMeta);
            }
        }
    }

    private void throwMetaMisMatchError(RpcObjectMeta objMeta) {
        String msg = "RpcObject " + objMeta.getName()
                + " can not add to " + mItemMeta.getName() + " ManyList";
        throw new IllegalArgumentException(msg);
    }

    public Collection<RpcObject> getNewItems() {
        // Returns the live tracking list, not a copy; it changes with later edits and is emptied
        // by acceptChanges.
        return mNewItems;
    }

    /**
     * Return deleted objects, excluding objects that were newly added by
     * {@link ManyList#add} and removed again.
     * 
     * Use {@link ManyList#getChangedUnChangedItems()} for get changes.
     */
    public Collection<RpcObject> getDeletedItems() {
        return mDeletedItems;
    }
    
    /**
     * Splits the items that are not new into changed and unchanged ones.
     */
    public Tuple2<Collection<RpcObject>, Collection<RpcObject>> getChangedUnChangedItems() {
        ArrayList<RpcObject> changed = new ArrayList<RpcObject>(0);
        ArrayList<RpcObject> unchanged = new ArrayList<RpcObject>(size());
        // New items are skipped, as getNewItems reports them; the rest split on isModified.
        // Deleted items are no longer in the list, so they never show up here.
        for (RpcObject item : this) {
            if (!isNewObject(item)) {
                if (item.isModified()) {
                    changed.add(item);
                } else {
                    unchanged.add(item);
                }
            }
        }
        return new Tuple2<Collection<RpcObject>, Collection<RpcObject>>(changed, unchanged);
    }
        
    /**
     * Call after a change is send to server.
     */
    public void acceptChanges() {
        // Empties both change lists and asks each remaining item to accept its own changes.
        mNewItems.clear();
        mDeletedItems.clear();
        for (RpcObject obj : this) {
            obj.acceptChanges();
        }
    }

    private boolean isNewObject(RpcObject item) {
        // Linear search using equals; cost grows with the number of pending new items.
        return mNewItems.contains(item);
    }
    
    @Override
    public String getTypeString() {
        // The type string comes from the item path through RpcTypes.toOneToMany, not from the
        // meta.
        return RpcTypes.toOneToMany(mItemPath);
    }
}

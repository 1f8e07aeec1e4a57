/*
 * Holds an id paired with an object slot that starts as null and can be set, read or cleared back
 * to null.
 */
package common;

public class CacheObject {
	CacheObject(Object id) {
		super();
		this.id = id;
		this._obj = null;
	}

	Object getObj() {
		return this._obj;
	}

	void setObj(Object obj) {
		this._obj = obj;
	}

	Object getId() {
		return this.id;
	}

	void clear() {
		this._obj = null;
	}

	@Override
	public String toString() {
		return "id:" + this.id + " object:" + this._obj;

	}

	private Object id;
	protected Object _obj;

}

/*
 * Stand-in for javastruct's struct.JavaStruct (not served by any registry), for the field types
 * the app's @StructClass classes hold (DeviceCmd): the @StructField fields in ascending order,
 * a byte as one byte, a byte[] as its elements. unpack fills the byte[] fields as they are sized.
 */
package struct;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Packs an annotated object's byte and byte[] fields into bytes, or fills them back from bytes,
 * with both directions taking the field list from fields, sorted by order.
 */
public class JavaStruct {

	public static byte[] pack(Object obj) throws StructException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Field f : fields(obj)) {
				if (f.getType() == byte.class) {
					out.write(f.getByte(obj));
				} else {
					byte[] b = (byte[]) f.get(obj);
					if (b == null)
						throw new StructException("null array: " + f.getName());
					out.write(b, 0, b.length);
				}
			}
		} catch (IllegalAccessException e) {
			throw new StructException("can't read a field", e);
		}
		return out.toByteArray();
	}

	public static void unpack(Object obj, byte[] data) throws StructException {
		int pos = 0;
		try {
			for (Field f : fields(obj)) {
				if (f.getType() == byte.class) {
					need(data, pos, 1, f);
					f.setByte(obj, data[pos++]);
				} else {
					byte[] b = (byte[]) f.get(obj);
					if (b == null)
						throw new StructException("null array: " + f.getName());
					need(data, pos, b.length, f);
					System.arraycopy(data, pos, b, 0, b.length);
					pos += b.length;
				}
			}
		} catch (IllegalAccessException e) {
			throw new StructException("can't write a field", e);
		}
	}

	private static void need(byte[] data, int pos, int n, Field f) throws StructException {
		if (data == null || pos + n > data.length)
			throw new StructException("data too short for " + f.getName());
	}

	private static List<Field> fields(Object obj) throws StructException {
		if (obj == null || !obj.getClass().isAnnotationPresent(StructClass.class))
			throw new StructException("not a @StructClass: " + obj);
		List<Field> list = new ArrayList<Field>();
		for (Field f : obj.getClass().getDeclaredFields()) {
			if (!f.isAnnotationPresent(StructField.class))
				continue;
			// Any other field type throws here, unlike javastruct, which also handles other
			// primitive types such as int, short and long.
			if (f.getType() != byte.class && f.getType() != byte[].class)
				throw new StructException("unsupported field type: " + f.getName());
			f.setAccessible(true);
			list.add(f);
		}
		Collections.sort(list, new Comparator<Field>() {
			public int compare(Field a, Field b) {
				int x = a.getAnnotation(StructField.class).order();
				int y = b.getAnnotation(StructField.class).order();
				return x < y ? -1 : (x == y ? 0 : 1);
			}
		});
		return list;
	}
}

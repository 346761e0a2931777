// Part of the Realm stand-in: the rows of one configuration keyed by their @PrimaryKey field, the
// file they are kept in, the open transaction's undo copy, and the query results that wait for
// changes.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RealmStore {
    private static final Map<String, RealmStore> OPEN = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    private final File file;
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new LinkedHashMap<>();
    private final List<RealmResults<?>> watched = new ArrayList<>();
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> undo;

    static synchronized RealmStore open(File file) {
        return OPEN.computeIfAbsent(file.getAbsolutePath(), path -> new RealmStore(file));
    }

    private RealmStore(File file) {
        this.file = file;
        if (!file.exists()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            for (Object row : (List<?>) in.readObject()) {
                table(row.getClass()).put(key((RealmObject) row), (RealmObject) row);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    /** Stores a copy of the object's fields; an existing row of the same key is updated or refused. */
    void put(RealmObject object, boolean update) {
        LinkedHashMap<Object, RealmObject> table = table(object.getClass());
        Object key = key(object);
        RealmObject row = table.get(key);
        if (row == null) {
            table.put(key, copy(object));
        } else if (update) {
            copyFields(object, row);
        } else {
            throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
    }

    void watch(RealmResults<?> results) {
        watched.add(results);
    }

    void begin() {
        undo = new HashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            LinkedHashMap<Object, RealmObject> saved = new LinkedHashMap<>();
            for (Map.Entry<Object, RealmObject> row : table.getValue().entrySet()) {
                saved.put(row.getKey(), copy(row.getValue()));
            }
            undo.put(table.getKey(), saved);
        }
    }

    /** Puts every row back as it was at begin(), in place where the row object still exists. */
    void rollback() {
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            LinkedHashMap<Object, RealmObject> saved = undo.getOrDefault(table.getKey(), new LinkedHashMap<>());
            LinkedHashMap<Object, RealmObject> rows = new LinkedHashMap<>();
            for (Map.Entry<Object, RealmObject> row : saved.entrySet()) {
                RealmObject live = table.getValue().get(row.getKey());
                if (live != null) copyFields(row.getValue(), live);
                rows.put(row.getKey(), live != null ? live : row.getValue());
            }
            table.getValue().clear();
            table.getValue().putAll(rows);
        }
        undo = null;
    }

    void commit() {
        undo = null;
        List<RealmObject> rows = new ArrayList<>();
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) rows.addAll(table.values());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(rows);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        for (RealmResults<?> results : watched) results.update();
    }

    /** The rows' field values, to tell whether results changed. */
    static String describe(List<? extends RealmObject> rows) {
        StringBuilder text = new StringBuilder();
        for (RealmObject row : rows) {
            for (Field field : fields(row.getClass())) text.append(get(field, row)).append('\u0001');
            text.append('\u0002');
        }
        return text.toString();
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != RealmObject.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return fields;
        });
    }

    private static Object key(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return get(field, object);
        }
        return new Object();
    }

    private static RealmObject copy(RealmObject object) {
        try {
            Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmObject row = constructor.newInstance();
            copyFields(object, row);
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(RealmObject from, RealmObject to) {
        try {
            for (Field field : fields(from.getClass())) field.set(to, field.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

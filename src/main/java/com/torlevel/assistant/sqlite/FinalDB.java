/*
 * Maps plain Java beans to SQLite tables by reflection. columns picks the storable fields and
 * checkTable creates the table or adds missing columns to match them. toValues and readField
 * convert between field values and column values. Every public read or write resolves its table
 * through checkTable or tableExists, and each FinalDB remembers which tables it has checked, so
 * the schema work runs once per table per instance. open keeps one SQLiteDatabase per absolute
 * path in a static map, so FinalDB objects on the same file share a connection. Each row also has
 * an autoincrement _id column that no bean field maps to.
 */
package com.torlevel.assistant.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 简单的对象数据库：按 JavaBean 的字段建表，列名就是字段名。
 * 支持 String、int、long、boolean、short、float、double 及其包装类型的字段，其他类型的字段不保存。
 * 同一个数据库文件在进程内只打开一次，各个 FinalDB 共用这个连接。
 */
public class FinalDB {

    /**
     * The map is keyed by absolute path, so a bare name and the full path to the same file resolve
     * to one connection.
     */
    private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<String, SQLiteDatabase>();

    private SQLiteDatabase db;
    /** 本对象已检查过表结构的表 */
    private Set<String> checkedTables = new HashSet<String>();

    /**
     * @param dbName 数据库文件名（放在应用的数据库目录下）或绝对路径
     */
    public FinalDB(Context context, String dbName) {
        // This constructor creates no table; the first insert, bean update or query creates it.
        db = open(context, dbName, null);
    }

    /**
     * 打开数据库并按 bean 的字段创建表
     *
     * @param table 表名，为 null 时取类上的 @Table 注解，没有注解则用类名
     * @param factory 游标工厂，可为 null
     */
    public FinalDB(Context context, String dbName, Object bean, String table,
            SQLiteDatabase.CursorFactory factory) {
        db = open(context, dbName, factory);
        // Only the bean's class is used here; none of its field values are written.
        checkTable(bean.getClass(), table);
    }

    /**
     * 查询 column = value 的记录，column 为 null 时查询全部
     *
     * @param orderBy 排序，可为 null
     */
    public <T> List<T> findItemsByWhereAndWhereValue(String column, String value, Class<T> clazz,
            String table, String orderBy) {
        if (column == null) {
            // A null column skips checkColumn, so value is ignored and every row comes back.
            return query(clazz, table, null, null, orderBy);
        }
        // column is pasted into the SQL text, so it is accepted only when it names a storable
        // field of clazz; value is bound as an argument.
        checkColumn(clazz, column);
        return query(clazz, table, column + "=?", new String[] { value }, orderBy);
    }

    /**
     * 模糊查询 column 包含 value 的记录
     *
     * @param orderBy 排序，可为 null
     */
    public <T> List<T> vagueFindItemsByWhereAndWhereValue(String column, String value, Class<T> clazz,
            String table, String orderBy) {
        if (column == null) {
            return query(clazz, table, null, null, orderBy);
        }
        checkColumn(clazz, column);
        // Backslashes are escaped first so the escapes added for % and _ are not doubled. For
        // example, "50%_off" becomes "%50\%\_off%" and matches that literal text anywhere in the
        // column. A null value gives "%%", which matches every non-NULL entry.
        String pattern = "%" + (value == null ? "" : value).replace("\\", "\\\\").replace("%", "\\%")
                .replace("_", "\\_") + "%";
        return query(clazz, table, column + " LIKE ? ESCAPE '\\'", new String[] { pattern }, orderBy);
    }

    /**
     * 按条件更新指定的列
     */
    public void updateValue(String table, String where, String[] whereArgs, ContentValues values) {
        // Unlike the bean methods, this never creates a table; a missing table makes the update do
        // nothing without any report.
        if (tableExists(table)) {
            db.update(table, values, where, whereArgs);
        }
    }

    /**
     * 按条件用 bean 的全部字段更新记录
     */
    public void updateValuesByJavaBean(String table, String where, String[] whereArgs, Object bean) {
        // Every storable field is written, including null ones, so fields meant to stay unchanged
        // must hold the stored values first.
        String name = checkTable(bean.getClass(), table);
        db.update(name, toValues(bean), where, whereArgs);
    }

    /**
     * 插入一条记录
     */
    public void insertObject(Object bean, String table) {
        String name = checkTable(bean.getClass(), table);
        // The row id that insert returns is not passed back to the caller.
        db.insert(name, null, toValues(bean));
    }

    /**
     * 按条件删除记录
     */
    public void deleteItem(String table, String where, String[] whereArgs) {
        // As with updateValue, a missing table turns the delete into a no-op.
        if (tableExists(table)) {
            db.delete(table, where, whereArgs);
        }
    }

    private static SQLiteDatabase open(Context context, String dbName,
            SQLiteDatabase.CursorFactory factory) {
        // A name containing the path separator is taken as a file path. "data.db" lands in the
        // app's database directory, while "/some/dir/data.db" is used as given.
        File file = dbName.contains(File.separator) ? new File(dbName) : context.getDatabasePath(dbName);
        String path = file.getAbsolutePath();
        synchronized (DATABASES) {
            SQLiteDatabase database = DATABASES.get(path);
            // A cached connection that was closed elsewhere is reopened and replaces its map
            // entry.
            if (database == null || !database.isOpen()) {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    // openOrCreateDatabase needs the parent directory to exist, so it is created
                    // first.
                    parent.mkdirs();
                }
                database = SQLiteDatabase.openOrCreateDatabase(file, factory);
                DATABASES.put(path, database);
            }
            return database;
        }
    }

    private <T> List<T> query(Class<T> clazz, String table, String selection, String[] args,
            String orderBy) {
        String name = checkTable(clazz, table);
        Map<String, Field> fields = columns(clazz);
        List<T> list = new ArrayList<T>();
        // A null projection selects every column, including _id and columns no bean field matches;
        // only columns matching a field are read.
        Cursor cursor = db.query(name, null, selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // newInstance needs an accessible no-argument constructor; without one, the
                // reflection exceptions below become IllegalStateException.
                T bean = clazz.newInstance();
                for (Map.Entry<String, Field> entry : fields.entrySet()) {
                    int index = cursor.getColumnIndex(entry.getKey());
                    // A NULL column leaves the field at its default, so a boxed field stays null
                    // and a primitive stays 0 or false.
                    if (index >= 0 && !cursor.isNull(index)) {
                        readField(cursor, index, entry.getValue(), bean);
                    }
                }
                list.add(bean);
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(clazz.getName() + " 需要无参构造方法", e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 确认表存在且包含 bean 的全部字段，返回表名
     */
    private String checkTable(Class<?> clazz, String table) {
        String name = table;
        if (name == null) {
            // With no explicit name, the table takes the @Table name; a class Foo without the
            // annotation maps to table "Foo".
            Table annotation = clazz.getAnnotation(Table.class);
            name = annotation != null ? annotation.name() : clazz.getSimpleName();
        }
        // The check cache is keyed by table name alone, so a second class used under the same name
        // in this instance skips its own column check.
        if (checkedTables.contains(name)) {
            return name;
        }
        Map<String, Field> fields = columns(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> entry : fields.entrySet()) {
            sql.append(", ").append(entry.getKey()).append(' ').append(sqlType(entry.getValue().getType()));
        }
        sql.append(')');
        // Existing columns are never dropped or retyped, so columns removed from the bean stay in
        // the table.
        db.execSQL(sql.toString());
        // 旧表缺少的列补上
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, Field> entry : fields.entrySet()) {
            if (!existing.contains(entry.getKey())) {
                // An added column is NULL in existing rows, which query then leaves at the field
                // default.
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + entry.getKey() + " "
                        + sqlType(entry.getValue().getType()));
            }
        }
        // The table is marked only after all statements succeed, so a failure makes the next call
        // retry the whole check.
        checkedTables.add(name);
        return name;
    }

    private boolean tableExists(String table) {
        // A table this instance has already checked skips the lookup; otherwise sqlite_master is
        // searched with the name bound as an argument.
        if (checkedTables.contains(table)) {
            return true;
        }
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[] { table });
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static void checkColumn(Class<?> clazz, String column) {
        // columns is rebuilt by reflection on every call.
        if (!columns(clazz).containsKey(column)) {
            throw new IllegalArgumentException(clazz.getName() + " 没有字段 " + column);
        }
    }

    /**
     * 可保存的字段，按声明顺序（父类的在前）
     */
    private static Map<String, Field> columns(Class<?> clazz) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Each class is inserted at the front while walking up to Object, so superclass fields
        // come first; for C extends B the order is B, then C.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // A subclass field with the same name as a superclass field replaces it in the map
                // but keeps the superclass field's position.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null || field.getName().equals("_id")) {
                    continue;
                }
                // setAccessible lets private fields be read and written.
                field.setAccessible(true);
                fields.put(field.getName(), field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class
                || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // null marks an unsupported type, which columns uses to leave the field out.
        return null;
    }

    /**
     * bean 的字段转成 ContentValues。字符串按文本保存，未赋值的字符串存为 "null"。
     */
    private static ContentValues toValues(Object bean) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : columns(bean.getClass()).entrySet()) {
                String column = entry.getKey();
                Field field = entry.getValue();
                Object value = field.get(bean);
                Class<?> type = field.getType();
                if (type == String.class) {
                    values.put(column, String.valueOf(value));
                } else if (value == null) {
                    // A null boxed number or Boolean becomes SQL NULL.
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    // true is stored as 1 and false as 0; readField turns any non-zero value back
                    // into true.
                    values.put(column, ((Boolean) value).booleanValue() ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    // float is widened to double, so 0.1f is stored as 0.10000000149011612.
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    // Integer, Long and Short values, boxed or not, are all stored as long.
                    values.put(column, ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void readField(Cursor cursor, int index, Field field, Object bean)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            // readField is only called for non-NULL columns, so every getter here sees a value.
            field.set(bean, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            // field.set unboxes the Integer for a primitive int field, so one branch serves both
            // types; the same holds for the branches below.
            field.set(bean, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(bean, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(bean, cursor.getShort(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(bean, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(bean, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(bean, cursor.getDouble(index));
        }
    }
}

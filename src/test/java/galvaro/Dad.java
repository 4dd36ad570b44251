package galvaro;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
  * Builds the small DAD documents of the tests, one node a line: the root
  * element_node Order is on line 3 and the nodes given start on line 5.
  */
final class Dad {

    static String of(String... nodes) {
        String dad = "<?xml version=\"1.0\"?>\n<DAD><Xcollection><root_node>\n<element_node name=\"Order\">\n"
                   + "<RDB_node><table name=\"order_tab\"/><table name=\"part_tab\"/></RDB_node>\n";
        for (String node : nodes)
            dad += node;
        return dad + "</element_node>\n</root_node></Xcollection></DAD>\n";
    }

    /** An element_node mapped through its text_node */
    static String elt(String name, String table, String column, String type) {
        return "<element_node name=\"" + name + "\"><text_node>" + rdb(table, column, type) + "</text_node></element_node>\n";
    }

    static String att(String name, String table, String column, String type) {
        return "<attribute_node name=\"" + name + "\">" + rdb(table, column, type) + "</attribute_node>\n";
    }

    /** An element_node without text_node, its children on the lines below it */
    static String wrapper(String attributes, String... nodes) {
        String wrapper = "<element_node " + attributes + ">\n";
        for (String node : nodes)
            wrapper += node;
        return wrapper + "</element_node>\n";
    }

    static String rdb(String table, String column, String type) {
        return "<RDB_node><table name=\"" + table + "\"/><column name=\"" + column + "\" type=\"" + type + "\"/></RDB_node>";
    }

    /** The order DAD most tests check: Part needs multi_occurrence (line 10) */
    static String order() {
        return of(att("key", "order_tab", "order_key", "integer"),
                  wrapper("name=\"Customer\"",
                          elt("Name", "order_tab", "customer_name", "varchar(16)"),
                          elt("Email", "order_tab", "customer_email", "varchar(20)")),
                  wrapper("name=\"Part\"",
                          att("color", "part_tab", "color", "char(6)"),
                          elt("Quantity", "part_tab", "qty", "smallint"),
                          elt("Price", "part_tab", "price", "decimal(7,2)")));
    }

    static String write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }
}

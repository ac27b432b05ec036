/*
 * Lists body-shape choices with values 0 to 4; the constructor keeps only the value, not the
 * label.
 */
package app.ble.constant;

/**
 * 体型类型
 */
public enum ShapeType {
    SHAPE_NONE("未选择体型", 0),
    SHAPE_SLIM("纤瘦、苗条型", 1),
    SHAPE_NORMAL("匀称、标准型", 2),
    SHAPE_STRONG("健美肌肉型", 3),
    SHAPE_PLIM("丰满、超重型", 4);


    public int value;

    ShapeType(String str, int value) {
        this.value = value;
    }

}

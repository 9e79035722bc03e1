package unnamed;

/**
 * Plain data holder with package access fields.
 */
class Record extends Object
{
  byte          type         ;
  byte          mode         ;
  short         left         ;
  short         top          ;
  int           size         ;
}

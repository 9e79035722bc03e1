package unnamed;

/**
 * A queued pointer event, with its time relative to the queue's start time.
 */
class PointerEvent
{
  /**
   * Bytes and shorts keep each event small; coordinates must fit in a short.
   */
  byte          pointerId    ;
  byte          action       ;
  short         x            ;
  short         y            ;
  int           time         ;
}

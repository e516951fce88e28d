/*
 * Three text sizes, each paired with a fixed float dp value.
 */
package app.device

enum class TextSize(val dp: Float) {
  SMALL(30.0f),
  REGULAR(44.0f),
  LARGE(50.0f),
}

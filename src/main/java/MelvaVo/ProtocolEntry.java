package MelvaVo;

/**
 * Immutable value holder; fields are public and final, so the getters add nothing beyond access.
 */
public class ProtocolEntry {
   public final String name;
   public final String title;
   public final String comment;
   public final String code;
   public final MenuStrings type;
   public final int order;
   public final String keyword;

   public ProtocolEntry(String name, String title, MenuStrings type, String code, String comment, int order, String keyword) {
      super();
      this.name = name;
      this.title = title;
      this.comment = comment;
      this.code = code;
      this.type = type;
      this.order = order;
      this.keyword = keyword;
   }

   public final String getName() {
      return this.name;
   }

   public final String getTitle() {
      return this.title;
   }

   public final MenuStrings getType() {
      return this.type;
   }

   public final String getKeyword() {
      return this.keyword;
   }

   public final String getComment() {
      return this.comment;
   }

   public final int getOrder() {
      return this.order;
   }

   public final String getCode() {
      return this.code;
   }

   /**
    * Whether the entry is a tool that stays selected (one of a button group) rather than a
    * command run once; a plain entry is a command.
    */
   public boolean isToolButton() {
      return false;
   }
}

/*
 * Pairs a DTO id with either the loaded DTO or the error explaining why it is missing, built only
 * through CreateOk or CreateMissing. Equality and hash go by id alone, so an ok and a missing
 * container for the same id are equal.
 */
package de.brilaro.android.filepicker;

import std.Err;
import std.Optional;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

public class DTOContainer {
   private final Id id;
   private final Optional<DTO> dto;
   private final Optional<Err> err;

   public static DTOContainer CreateOk(DTO dto) {
      return new DTOContainer(dto);
   }

   public static DTOContainer CreateMissing(Id id, Err missing) {
      return new DTOContainer(id, Optional.some(missing));
   }

   private DTOContainer(DTO dto) {
      this.dto = Optional.some(dto);
      this.err = Optional.none();
      // The id is read from the DTO's DTId attribute, so an ok container's id always matches its
      // DTO.
      this.id = dto.get(DTId.class).get();
   }

   private DTOContainer(Id id, Optional<Err> err) {
      this.id = id;
      this.err = err;
      // A missing container never holds a DTO.
      this.dto = Optional.none();
   }

   public Optional<DTO> getDto() {
      return this.dto;
   }

   public Id getId() {
      return this.id;
   }

   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof DTOContainer)) {
         return false;
      } else {
         DTOContainer that = (DTOContainer)o;
         return this.id != null ? this.id.equals(that.id) : that.id == null;
      }
   }

   public int hashCode() {
      // The hash goes by id alone, the same as equality.
      int result = 0;
      result = 31 * result + (this.id != null ? this.id.hashCode() : 0);
      return result;
   }
}
